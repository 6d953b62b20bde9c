/*
 * Extends SqlRequestArgs with a highlighting name, a start offset and an applied action class
 * name, and the companion marshaller sends all six values over rd. On the wire the inherited id,
 * dialectId and text come first, followed by the three own fields, and read must take them in
 * exactly that order. equals and hashCode cover all six values, and toString reuses print with a
 * single-line PrettyPrinter.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class SqlContextActionArgs (
	val highlightingName: String,
	val startOffset: Int,
	val appliedContextActionClass: String,
	id: String?,
	dialectId: String,
	text: String
) : SqlRequestArgs(id, dialectId, text) {
	//companion
	
	companion object : IMarshaller<SqlContextActionArgs> {
		override val _type: KClass<SqlContextActionArgs> = SqlContextActionArgs::class
		override val id: RdId get() = RdId(1754684981647589319)
		
		@Suppress("UNCHECKED_CAST")
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SqlContextActionArgs)  {
			// writeNullable records whether id is present and writes the string only when it is,
			// and readNullable below mirrors this to return null.
			buffer.writeNullable(value.id) { buffer.writeString(it) }
			buffer.writeString(value.dialectId)
			buffer.writeString(value.text)
			buffer.writeString(value.highlightingName)
			buffer.writeInt(value.startOffset)
			buffer.writeString(value.appliedContextActionClass)
		}
		
		@Suppress("UNCHECKED_CAST")
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SqlContextActionArgs  {
			val id = buffer.readNullable { buffer.readString() }
			val dialectId = buffer.readString()
			val text = buffer.readString()
			val highlightingName = buffer.readString()
			val startOffset = buffer.readInt()
			val appliedContextActionClass = buffer.readString()
			// The constructor takes the own fields first and the inherited ones last, the reverse
			// of the wire grouping, so swapping two String arguments here would silently mix up
			// fields.
			return SqlContextActionArgs(highlightingName, startOffset, appliedContextActionClass, id, dialectId, text)
		}
		
		
	}
	//equals trait
	override fun equals(other: Any?): Boolean  {
		if (this === other) return true
		// The exact runtime class is compared, so an instance of a subclass never equals an
		// SqlContextActionArgs, which keeps equals symmetric.
		if (other == null || other::class != this::class) return false
		
		other as SqlContextActionArgs
		
		if (highlightingName != other.highlightingName) return false
		if (startOffset != other.startOffset) return false
		if (appliedContextActionClass != other.appliedContextActionClass) return false
		if (id != other.id) return false
		if (dialectId != other.dialectId) return false
		if (text != other.text) return false
		
		return true
	}
	//hash code trait
	override fun hashCode(): Int  {
		var __r = 0
		__r = __r*31 + highlightingName.hashCode()
		__r = __r*31 + startOffset.hashCode()
		__r = __r*31 + appliedContextActionClass.hashCode()
		// A null id adds 0, so this step leaves only the previous value times 31.
		__r = __r*31 + (if (id != null) id.hashCode() else 0)
		__r = __r*31 + dialectId.hashCode()
		__r = __r*31 + text.hashCode()
		return __r
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("SqlContextActionArgs (")
		printer.indent {
			print("highlightingName = "); highlightingName.print(printer); println()
			print("startOffset = "); startOffset.print(printer); println()
			print("appliedContextActionClass = "); appliedContextActionClass.print(printer); println()
			print("id = "); id.print(printer); println()
			print("dialectId = "); dialectId.print(printer); println()
			print("text = "); text.print(printer); println()
		}
		printer.print(")")
	}
	
	override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

/*
 * Describes one context action by class name, kind and display text, and the companion marshaller
 * sends it over rd. The write order is class name, kind enum, then presentation text, and it must
 * match the order read decodes them in, since the buffer carries no field names. Equality covers
 * all three data class properties, and print gives the indented multi-line form.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class SqlContextActionInfo (
	val className: String,
	val kind: SqlContextActionKind,
	val presentationText: String
) : IPrintable {
	//companion
	
	companion object : IMarshaller<SqlContextActionInfo> {
		override val _type: KClass<SqlContextActionInfo> = SqlContextActionInfo::class
		override val id: RdId get() = RdId(1754684981647823768)
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SqlContextActionInfo)  {
			buffer.writeString(value.className)
			buffer.writeEnum(value.kind)
			buffer.writeString(value.presentationText)
		}
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SqlContextActionInfo  {
			val className = buffer.readString()
			// readEnum needs the type argument to know which enum to decode, so it must name the
			// same enum that writeEnum wrote.
			val kind = buffer.readEnum<SqlContextActionKind>()
			val presentationText = buffer.readString()
			return SqlContextActionInfo(className, kind, presentationText)
		}
		
		
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("SqlContextActionInfo (")
		printer.indent {
			print("className = "); className.print(printer); println()
			print("kind = "); kind.print(printer); println()
			print("presentationText = "); presentationText.print(printer); println()
		}
		printer.print(")")
	}
}

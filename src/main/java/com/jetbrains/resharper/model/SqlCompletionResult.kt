/*
 * Holds a list of lookup items plus two integer lengths, and the companion IMarshaller moves it
 * across an rd connection. write and read must keep the same field order: item count, each item
 * through SqlLookupResultItem's marshaller, prefixLength, then suffixLength. Equality comes from
 * the data class, and print gives the indented multi-line form.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class SqlCompletionResult (
	val lookupItems: List<SqlLookupResultItem>,
	val prefixLength: Int,
	val suffixLength: Int
) : IPrintable {
	//companion
	
	companion object : IMarshaller<SqlCompletionResult> {
		override val _type: KClass<SqlCompletionResult> = SqlCompletionResult::class
		override val id: RdId get() = RdId(-8307473516481439244)
		
		override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SqlCompletionResult)  {
			buffer.writeInt(value.lookupItems.size); value.lookupItems.forEach{SqlLookupResultItem.write(ctx, buffer, it)}
			buffer.writeInt(value.prefixLength)
			buffer.writeInt(value.suffixLength)
		}
		
		override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SqlCompletionResult  {
			// The count is read first, and a negative count throws before any list is allocated,
			// while zero gives an empty list. For a count of 2, two items are read, then the two
			// Int lengths.
			val lookupItems = buffer.readInt().let { size ->
				if (size < 0) throw NullPointerException("Length of array is negative: $size")
				ArrayList<SqlLookupResultItem>(size).apply {repeat(size){add(SqlLookupResultItem.read(ctx, buffer))}}
			}
			val prefixLength = buffer.readInt()
			val suffixLength = buffer.readInt()
			return SqlCompletionResult(lookupItems, prefixLength, suffixLength)
		}
		
		
	}
	//pretty print
	override fun print(printer: PrettyPrinter)  {
		printer.println("SqlCompletionResult (")
		printer.indent {
			print("lookupItems = "); lookupItems.print(printer); println()
			print("prefixLength = "); prefixLength.print(printer); println()
			print("suffixLength = "); suffixLength.print(printer); println()
		}
		printer.print(")")
	}
}

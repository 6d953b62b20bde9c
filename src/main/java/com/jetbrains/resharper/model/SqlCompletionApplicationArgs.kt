/*
 * Request arguments for applying a chosen completion: the SqlRequestArgs fields id, dialectId and
 * text, plus caretOffset and the lookup item. The marshaller writes the inherited fields first,
 * with the nullable id, then caretOffset, then the lookup item inline through
 * SqlLookupResultItem's serializer with no type id. read follows the same order. equals, hashCode
 * and print cover all five fields.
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

/** #SqlCompletionApplicationArgs */
class SqlCompletionApplicationArgs (
    val caretOffset: Int,
    val lookupItem: SqlLookupResultItem,
    id: String?,
    dialectId: String,
    text: String
) : SqlRequestArgs(
    id, dialectId, text
) {
    companion object : IMarshaller<SqlCompletionApplicationArgs> {
        override val _type: KClass<SqlCompletionApplicationArgs> = SqlCompletionApplicationArgs::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SqlCompletionApplicationArgs  {
            // readNullable pairs with writeNullable in write, so a null id reads back as null.
            val id = buffer.readNullable { buffer.readString() }
            val dialectId = buffer.readString()
            val text = buffer.readString()
            val caretOffset = buffer.readInt()
            val lookupItem = SqlLookupResultItem.read(ctx, buffer)
            // The constructor takes caretOffset, lookupItem, id, dialectId and text, which differs
            // from the wire order.
            return SqlCompletionApplicationArgs(caretOffset, lookupItem, id, dialectId, text)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SqlCompletionApplicationArgs)  {
            buffer.writeNullable(value.id) { buffer.writeString(it) }
            buffer.writeString(value.dialectId)
            buffer.writeString(value.text)
            buffer.writeInt(value.caretOffset)
            // The lookup item is written without a type id, so the reader must expect exactly a
            // SqlLookupResultItem.
            SqlLookupResultItem.write(ctx, buffer, value.lookupItem)
        }
        
        override val id get() = RdId(-8265814402141359530L)
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact classes are compared, so an instance never equals an object of another
        // SqlRequestArgs subclass.
        if (other?.javaClass != javaClass) return false
        
        other as SqlCompletionApplicationArgs
        
        if (caretOffset != other.caretOffset) return false
        if (lookupItem != other.lookupItem) return false
        if (id != other.id) return false
        if (dialectId != other.dialectId) return false
        if (text != other.text) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + caretOffset.hashCode()
        __r = __r*31 + lookupItem.hashCode()
        // A null id adds 0 before the multiply by 31 on the next line.
        __r = __r*31 + if (id != null) id.hashCode() else 0
        __r = __r*31 + dialectId.hashCode()
        __r = __r*31 + text.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("SqlCompletionApplicationArgs (")
        printer.indent {
            print("caretOffset = "); caretOffset.print(printer); println()
            print("lookupItem = "); lookupItem.print(printer); println()
            print("id = "); id.print(printer); println()
            print("dialectId = "); dialectId.print(printer); println()
            print("text = "); text.print(printer); println()
        }
        printer.print(")")
    }
}

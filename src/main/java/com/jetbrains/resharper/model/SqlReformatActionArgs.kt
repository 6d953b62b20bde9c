/*
 * Describes a request to reformat a text range, built on the id, dialectId and text fields that
 * SqlRequestArgs shares. The companion marshaller writes those inherited fields first and the
 * range last, and read takes them in that order before it calls the constructor, whose parameter
 * order differs. Because the base fields form a prefix, SqlRequestArgs.readUnknownInstance can
 * decode them even on a peer that has no marshaller for this subtype. equals and hashCode compare
 * all four values, and toString prints them on one line through print.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/** #SqlReformatActionArgs */
class SqlReformatActionArgs (
    val range: RdTextRange,
    id: String?,
    dialectId: String,
    text: String
) : SqlRequestArgs(
    id, dialectId, text
) {
    //companion
    
    companion object : IMarshaller<SqlReformatActionArgs> {
        override val _type: KClass<SqlReformatActionArgs> = SqlReformatActionArgs::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SqlReformatActionArgs  {
            // The id is optional: a false flag means null, and no string follows it.
            val id = if (buffer.readBoolean()) buffer.readString() else null
            val dialectId = buffer.readString()
            val text = buffer.readString()
            // The range comes last on the wire even though it is the first constructor parameter,
            // which keeps the shared fields as a readable prefix.
            val range = RdTextRange.read(ctx, buffer)
            return SqlReformatActionArgs(range, id, dialectId, text)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SqlReformatActionArgs)  {
            buffer.writeNullable(value.id) { buffer.writeString(it) }
            buffer.writeString(value.dialectId)
            buffer.writeString(value.text)
            RdTextRange.write(ctx, buffer, value.range)
        }
        
        
        /**
         * The peer matches this identifier when it picks the marshaller, so both sides must hold
         * the same value.
         */
        override val id get() = RdId(7202813842701588440L)
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as SqlReformatActionArgs
        
        if (range != other.range) return false
        if (id != other.id) return false
        if (dialectId != other.dialectId) return false
        if (text != other.text) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + range.hashCode()
        // A null id adds 0, so the hash stays defined for requests that have no id.
        __r = __r*31 + if (id != null) id.hashCode() else 0
        __r = __r*31 + dialectId.hashCode()
        __r = __r*31 + text.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SqlReformatActionArgs (")
        printer.indent {
            print("range = "); range.print(printer); println()
            print("id = "); id.print(printer); println()
            print("dialectId = "); dialectId.print(printer); println()
            print("text = "); text.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        // The single-line printer puts the same output that print gives onto one line for
        // toString.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

/*
 * Describes one syntax-highlighting result as a text range from the base class plus an attributes
 * key string. The companion marshaller sends the range first and then the key, while equals,
 * hashCode and print all treat both fields as the item's value.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/** #SqlSyntaxHighlightingResultItem */
class SqlSyntaxHighlightingResultItem (
    val attributesKey: String,
    range: RdTextRange
) : SqlHighlightingResultItem(
    range
) {
    companion object : IMarshaller<SqlSyntaxHighlightingResultItem> {
        override val _type: KClass<SqlSyntaxHighlightingResultItem> = SqlSyntaxHighlightingResultItem::class
        
        /**
         * The wire order is range then attributesKey, the reverse of the constructor order, so
         * read must match write's order and not the parameter list.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SqlSyntaxHighlightingResultItem  {
            val range = RdTextRange.read(ctx, buffer)
            val attributesKey = buffer.readString()
            return SqlSyntaxHighlightingResultItem(attributesKey, range)
        }
        
        /**
         * Must mirror read step for step; swapping these two writes would make the other side read
         * the range bytes as a string.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SqlSyntaxHighlightingResultItem)  {
            RdTextRange.write(ctx, buffer, value.range)
            buffer.writeString(value.attributesKey)
        }
        
        override val id get() = RdId(-1451745192205747140L)
    }
    /**
     * Compares exact runtime classes, so an instance of a different subclass of
     * SqlHighlightingResultItem with the same range is never equal to this one.
     */
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as SqlSyntaxHighlightingResultItem
        
        if (attributesKey != other.attributesKey) return false
        if (range != other.range) return false
        
        return true
    }
    /**
     * Folds the fields in with factor 31, so the result is 31 times the key's hash plus the
     * range's hash, matching the fields equals checks.
     */
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + attributesKey.hashCode()
        __r = __r*31 + range.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("SqlSyntaxHighlightingResultItem (")
        printer.indent {
            print("attributesKey = "); attributesKey.print(printer); println()
            print("range = "); range.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * Renders the same text as print, but through a single-line printer, so log lines stay on one
     * row.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

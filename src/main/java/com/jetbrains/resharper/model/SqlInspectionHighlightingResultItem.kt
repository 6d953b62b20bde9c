/*
 * A highlighting item from an inspection: a named highlighting over a range, with the context
 * actions offered there. The marshaller writes the inherited range first, then the name, then the
 * action count and each SqlContextActionInfo inline. read follows that order and passes the values
 * to a constructor that takes range last. Writing range first keeps the body readable by
 * readUnknownInstance on a side that lacks this type.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/** #SqlInspectionHighlightingResultItem */
class SqlInspectionHighlightingResultItem (
    val highlightingName: String,
    val contextActions: List<SqlContextActionInfo>,
    range: RdTextRange
) : SqlHighlightingResultItem(
    range
) {
    companion object : IMarshaller<SqlInspectionHighlightingResultItem> {
        override val _type: KClass<SqlInspectionHighlightingResultItem> = SqlInspectionHighlightingResultItem::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SqlInspectionHighlightingResultItem  {
            val range = RdTextRange.read(ctx, buffer)
            val highlightingName = buffer.readString()
            // The count fixes the list size, and zero reads no actions.
            val contextActions = List(buffer.readInt()) { SqlContextActionInfo.read(ctx, buffer) }
            return SqlInspectionHighlightingResultItem(highlightingName, contextActions, range)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SqlInspectionHighlightingResultItem)  {
            RdTextRange.write(ctx, buffer, value.range)
            buffer.writeString(value.highlightingName)
            // The actions are written without type ids, so each one must be exactly a
            // SqlContextActionInfo.
            buffer.writeInt(value.contextActions.size); value.contextActions.forEach { SqlContextActionInfo.write(ctx, buffer, it) }
        }
        
        override val id get() = RdId(-26529569072003699L)
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as SqlInspectionHighlightingResultItem
        
        if (highlightingName != other.highlightingName) return false
        // Lists compare element by element in order, so the same actions in a different order are
        // unequal.
        if (contextActions != other.contextActions) return false
        if (range != other.range) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + highlightingName.hashCode()
        __r = __r*31 + contextActions.hashCode()
        __r = __r*31 + range.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("SqlInspectionHighlightingResultItem (")
        printer.indent {
            print("highlightingName = "); highlightingName.print(printer); println()
            print("contextActions = "); contextActions.print(printer); println()
            print("range = "); range.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * toString prints on one line through the same print method.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

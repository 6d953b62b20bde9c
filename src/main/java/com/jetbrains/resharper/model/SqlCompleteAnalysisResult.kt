/*
 * Holds one analysis result as a list of highlighting items. The marshaller writes the item count,
 * then each item through writePolymorphic, which adds its type id. read takes the count and calls
 * readPolymorphic once per item, passing the SqlHighlightingResultItem declaration so that items
 * of unregistered types still have a reader.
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

/**
 * Syntax and inspection items in one list; each goes with its type id, so a subtype this side
 * does not know reads back as SqlHighlightingResultItem_Unknown.
 */
data class SqlCompleteAnalysisResult (
    val items: List<SqlHighlightingResultItem>
) : IPrintable {
    companion object : IMarshaller<SqlCompleteAnalysisResult> {
        override val _type: KClass<SqlCompleteAnalysisResult> = SqlCompleteAnalysisResult::class
        override val id: RdId get() = RdId(-4927608386092220851)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SqlCompleteAnalysisResult)  {
            buffer.writeInt(value.items.size); value.items.forEach { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SqlCompleteAnalysisResult  {
            // The count is read first and fixes the list size. A count of zero gives an empty list
            // and reads no items.
            val items = List(buffer.readInt()) { ctx.serializers.readPolymorphic(ctx, buffer, SqlHighlightingResultItem) }
            return SqlCompleteAnalysisResult(items)
        }
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("SqlCompleteAnalysisResult (")
        printer.indent {
            // The items are printed through their own print methods.
            print("items = "); items.print(printer); println()
        }
        printer.print(")")
    }
}

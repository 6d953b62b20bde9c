/*
 * Carries the result of applying a SQL completion: the new text and the new caret offset. The
 * companion marshaller writes newText and then caretOffset, and read takes them back in the same
 * order, so the two methods must change together. The fixed id identifies the type to the rd
 * serializers. print writes a multi-line dump of both fields.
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

/** #AfterSqlCompletionAppliedResult */
data class AfterSqlCompletionAppliedResult (
    val newText: String,
    val caretOffset: Int
) : IPrintable {
    companion object : IMarshaller<AfterSqlCompletionAppliedResult> {
        override val _type: KClass<AfterSqlCompletionAppliedResult> = AfterSqlCompletionAppliedResult::class
        override val id: RdId get() = RdId(-1942903406933626055)
        
        /**
         * The field order here is the wire layout, and the other side must use the same layout.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AfterSqlCompletionAppliedResult)  {
            buffer.writeString(value.newText)
            buffer.writeInt(value.caretOffset)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AfterSqlCompletionAppliedResult  {
            val newText = buffer.readString()
            val caretOffset = buffer.readInt()
            return AfterSqlCompletionAppliedResult(newText, caretOffset)
        }
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("AfterSqlCompletionAppliedResult (")
        printer.indent {
            print("newText = "); newText.print(printer); println()
            print("caretOffset = "); caretOffset.print(printer); println()
        }
        printer.print(")")
    }
}

/*
 * Carries one SQL completion entry over an rd protocol connection, and the companion object lets
 * the rd framework marshal it. The companion's read and write handle the same five fields in the
 * same order: text, position, kind, presentation, then fallbackName. Any field that is added or
 * moved must change both methods together, or every later field is misread. equals, hashCode and
 * print walk those same fields, so two items match only when every field matches.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/** #SqlLookupResultItem */
data class SqlLookupResultItem (
    val text: String,
    val position: Int,
    val kind: SqlLookupItemKind,
    val presentation: SqlLookupItemPresentation,
    val fallbackName: String?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<SqlLookupResultItem> {
        override val _type: KClass<SqlLookupResultItem> = SqlLookupResultItem::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SqlLookupResultItem  {
            val text = buffer.readString()
            val position = buffer.readInt()
            // Both sides must agree on the constants of SqlLookupItemKind, because write encodes
            // the same enum type through writeEnum.
            val kind = buffer.readEnum<SqlLookupItemKind>()
            // The presentation's own marshaller reads its bytes inline, between kind and the
            // optional name, so its layout shifts everything after it.
            val presentation = SqlLookupItemPresentation.read(ctx, buffer)
            // A nullable string is sent as a presence boolean, followed by the string only when
            // that boolean is true, which mirrors writeNullable in write.
            val fallbackName = if (buffer.readBoolean()) buffer.readString() else null
            return SqlLookupResultItem(text, position, kind, presentation, fallbackName)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SqlLookupResultItem)  {
            buffer.writeString(value.text)
            buffer.writeInt(value.position)
            buffer.writeEnum(value.kind)
            SqlLookupItemPresentation.write(ctx, buffer, value.presentation)
            buffer.writeNullable(value.fallbackName) { buffer.writeString(it) }
        }
        
        
        /**
         * The rd serializers use this fixed identifier to recognise the type on the wire, and both
         * peers must use the same value.
         */
        override val id get() = RdId(8964377748800023749L)
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as SqlLookupResultItem
        
        if (text != other.text) return false
        if (position != other.position) return false
        if (kind != other.kind) return false
        if (presentation != other.presentation) return false
        if (fallbackName != other.fallbackName) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + text.hashCode()
        __r = __r*31 + position.hashCode()
        __r = __r*31 + kind.hashCode()
        __r = __r*31 + presentation.hashCode()
        // A null fallbackName adds 0 to the hash, and equals still tells a null name apart from a
        // string whose hash is also 0.
        __r = __r*31 + if (fallbackName != null) fallbackName.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SqlLookupResultItem (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("position = "); position.print(printer); println()
            print("kind = "); kind.print(printer); println()
            print("presentation = "); presentation.print(printer); println()
            print("fallbackName = "); fallbackName.print(printer); println()
        }
        printer.print(")")
    }
}

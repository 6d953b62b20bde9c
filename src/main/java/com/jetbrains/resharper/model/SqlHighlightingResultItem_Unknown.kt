/*
 * Represents a highlighting item whose subtype was not registered when it was read. It keeps the
 * type id and the unread bytes beside the range. The constructor is internal and read throws, so
 * instances come only from readUnknownInstance. write puts back the range and then the kept bytes
 * unchanged, which reproduces the body that was read.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/** #SqlHighlightingResultItem_Unknown */
class SqlHighlightingResultItem_Unknown internal constructor (
    range: RdTextRange,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : SqlHighlightingResultItem(
    range
),
IUnknownInstance {
    companion object : IMarshaller<SqlHighlightingResultItem_Unknown> {
        override val _type: KClass<SqlHighlightingResultItem_Unknown> = SqlHighlightingResultItem_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SqlHighlightingResultItem_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        /**
         * The range goes first, because readUnknownInstance consumed it before it took the
         * remaining bytes.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SqlHighlightingResultItem_Unknown)  {
            RdTextRange.write(ctx, buffer, value.range)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        override val id get() = RdId(-8959623648154533212L)
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as SqlHighlightingResultItem_Unknown
        
        // Only range is compared. unknownId and unknownBytes play no part in equals or hashCode,
        // so two unknown items of different types over the same range are equal.
        if (range != other.range) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + range.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("SqlHighlightingResultItem_Unknown (")
        printer.indent {
            // Only the range is printed. The kept bytes are not shown.
            print("range = "); range.print(printer); println()
        }
        printer.print(")")
    }
}

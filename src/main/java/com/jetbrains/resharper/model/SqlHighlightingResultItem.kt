/*
 * Base class of the items in an analysis result; each item covers an RdTextRange. Its companion
 * only declares how to read an item whose type id this side has not registered. It reads the range
 * every subtype writes first, keeps the rest of the item as raw bytes, and wraps both in
 * SqlHighlightingResultItem_Unknown.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

/** #SqlHighlightingResultItem */
abstract class SqlHighlightingResultItem (
    val range: RdTextRange
) : IPrintable {
    companion object : IAbstractDeclaration<SqlHighlightingResultItem> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): SqlHighlightingResultItem  {
            val objectStartPosition = buffer.position
            val range = RdTextRange.read(ctx, buffer)
            // size counts the item's bytes from its start. For example, a 30-byte item whose range
            // took 8 bytes leaves 22 bytes to keep.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return SqlHighlightingResultItem_Unknown(range, unknownId, unknownBytes)
        }
    }
}

package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.SerializationCtx

/** #RdTextRange: offsets into a request's text, end exclusive; written inline by the types that hold it. */
data class RdTextRange (
    val startOffset: Int,
    val endOffset: Int
) {
    companion object : ISerializer<RdTextRange> {
        /**
         * Arguments evaluate left to right, so startOffset is read first, as written.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = RdTextRange(buffer.readInt(), buffer.readInt())
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTextRange)  {
            buffer.writeInt(value.startOffset)
            buffer.writeInt(value.endOffset)
        }
    }
}

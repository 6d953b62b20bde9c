/*
 * Declares the fields every SQL request has: an optional id, a dialect id and the SQL text. It
 * also supplies a fallback decoder for subtypes this side cannot read. readUnknownInstance reads
 * that shared prefix and keeps whatever bytes are left, raw, inside SqlRequestArgs_Unknown.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

/** #SqlRequestArgs */
abstract class SqlRequestArgs (
    val id: String?,
    val dialectId: String,
    val text: String
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<SqlRequestArgs> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): SqlRequestArgs  {
            val objectStartPosition = buffer.position
            val id = if (buffer.readBoolean()) buffer.readString() else null
            val dialectId = buffer.readString()
            val text = buffer.readString()
            // the rest of the object belongs to a subtype this side does not know; keep it raw
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return SqlRequestArgs_Unknown(id, dialectId, text, unknownId, unknownBytes)
        }
        
    }
}

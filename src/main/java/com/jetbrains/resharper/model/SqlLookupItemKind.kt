/*
 * Defines a two-value kind for SQL lookup items, and its companion object acts as the marshaller
 * that carries the enum over the rd protocol.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import kotlin.reflect.KClass

/** #SqlLookupItemKind */
enum class SqlLookupItemKind {
    Keyword,
    Identifier;
    
    companion object : IMarshaller<SqlLookupItemKind> {
        override val _type: KClass<SqlLookupItemKind> = SqlLookupItemKind::class
        override val id: RdId get() = RdId(-7208128636339704196)
        
        /**
         * readEnum and writeEnum carry the constant's ordinal, so reordering or inserting
         * constants changes what the other side decodes unless both sides change together.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = buffer.readEnum<SqlLookupItemKind>()
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SqlLookupItemKind) = buffer.writeEnum(value)
    }
}

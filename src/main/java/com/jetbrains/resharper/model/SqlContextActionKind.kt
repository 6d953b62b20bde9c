/*
 * Names the kind of a SQL context action, Intention or QuickFix. The companion marshaller reads
 * and writes values with the rd readEnum and writeEnum helpers under a fixed type id, so both ends
 * must declare the same constants.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import kotlin.reflect.KClass

/** #SqlContextActionKind */
enum class SqlContextActionKind {
    Intention,
    QuickFix;
    
    companion object : IMarshaller<SqlContextActionKind> {
        override val _type: KClass<SqlContextActionKind> = SqlContextActionKind::class
        override val id: RdId get() = RdId(1754684981647878782)
        
        /**
         * Each value is encoded by the rd enum helpers and not by any field of the constant.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = buffer.readEnum<SqlContextActionKind>()
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SqlContextActionKind) = buffer.writeEnum(value)
    }
}

/*
 * A project-view request with no payload. Its marshaller writes nothing after the type id, and
 * read builds a fresh instance, so only its RdId distinguishes it from other requests. Having no
 * state, all instances are equal, hash to 0, and print as the class name with empty parentheses.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/** #RdSyncModelRequest */
class RdSyncModelRequest : RdProjectViewRequest() {
    //companion
    
    companion object : IMarshaller<RdSyncModelRequest> {
        override val _type: KClass<RdSyncModelRequest> = RdSyncModelRequest::class
        override val id: RdId get() = RdId(-6876544631703820892)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = RdSyncModelRequest()
        
        /**
         * Nothing to write, and read consumes no bytes to match.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSyncModelRequest)  {
        }
    }
    //equals trait
    override fun equals(other: Any?) = other != null && other::class == this::class
    //hash code trait
    override fun hashCode() = 0
    //pretty print
    override fun print(printer: PrettyPrinter) = printer.print("RdSyncModelRequest ()")
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

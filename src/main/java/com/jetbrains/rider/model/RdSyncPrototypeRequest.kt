/*
 * A stateless project-view request recognized only by its marshaller id. Write puts no bytes after
 * that id, and read returns a new instance without touching the buffer. Any instance equals any
 * other, hashes to 0, and prints as the bare class name.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/** #RdSyncPrototypeRequest */
class RdSyncPrototypeRequest : RdProjectViewRequest() {
    //companion
    
    companion object : IMarshaller<RdSyncPrototypeRequest> {
        override val _type: KClass<RdSyncPrototypeRequest> = RdSyncPrototypeRequest::class
        override val id: RdId get() = RdId(-981762852320537973)
        
        /**
         * Reads nothing, matching the empty write; reading here would consume bytes that belong to
         * the next value.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = RdSyncPrototypeRequest()
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSyncPrototypeRequest)  {
        }
    }
    //equals trait
    override fun equals(other: Any?) = other != null && other::class == this::class
    //hash code trait
    override fun hashCode() = 0
    //pretty print
    override fun print(printer: PrettyPrinter) = printer.print("RdSyncPrototypeRequest ()")
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

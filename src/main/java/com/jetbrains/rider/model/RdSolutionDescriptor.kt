/*
 * Marks a project-model item as the solution. It carries the base descriptor's name and location
 * and no fields of its own, so only its RdId separates it from the other descriptors on the wire.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

/** #RdSolutionDescriptor */
class RdSolutionDescriptor (
    name: String,
    location: String?
) : RdProjectModelItemDescriptor(name, location) {
    //companion
    
    companion object : IMarshaller<RdSolutionDescriptor> {
        override val _type: KClass<RdSolutionDescriptor> = RdSolutionDescriptor::class
        override val id: RdId get() = RdId(-4024576766238450357)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = RdProjectModelItemDescriptor.read(ctx, buffer).let { RdSolutionDescriptor(it.name, it.location) }
        
        /**
         * Writing the base fields is enough, because this subtype adds none.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSolutionDescriptor) = RdProjectModelItemDescriptor.write(ctx, buffer, value)
    }
}

/*
 * Marks a project-model item as a project. It has the same name and location as its base
 * descriptor and adds no fields, so only its own RdId tells it apart when descriptors are read
 * polymorphically.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

/** #RdProjectDescriptor */
class RdProjectDescriptor (
    name: String,
    location: String?
) : RdProjectModelItemDescriptor(name, location) {
    //companion
    
    companion object : IMarshaller<RdProjectDescriptor> {
        override val _type: KClass<RdProjectDescriptor> = RdProjectDescriptor::class
        override val id: RdId get() = RdId(5762810169491574661)
        
        /**
         * The base read returns a plain descriptor, so its name and location are copied into a new
         * RdProjectDescriptor.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = RdProjectModelItemDescriptor.read(ctx, buffer).let { RdProjectDescriptor(it.name, it.location) }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProjectDescriptor) = RdProjectModelItemDescriptor.write(ctx, buffer, value)
    }
}

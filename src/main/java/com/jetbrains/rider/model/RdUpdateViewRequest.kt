/*
 * A project-view request that names one project-model item by its int id. Its marshaller is found
 * through its own RdId and reads and writes only that int, exactly as RdRemoveRequest does. The
 * two types are therefore told apart only by their ids. Equality and hash use the item id alone,
 * and toString gives a one-line PrettyPrinter rendering.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/** #RdUpdateViewRequest */
class RdUpdateViewRequest (
    val itemId: Int
) : RdProjectViewRequest() {
    //companion
    
    companion object : IMarshaller<RdUpdateViewRequest> {
        override val _type: KClass<RdUpdateViewRequest> = RdUpdateViewRequest::class
        override val id: RdId get() = RdId(-174333070657100866)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUpdateViewRequest  {
            val itemId = buffer.readInt()
            return RdUpdateViewRequest(itemId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUpdateViewRequest)  {
            buffer.writeInt(value.itemId)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // An RdRemoveRequest with the same itemId fails here, because the classes differ.
        if (other == null || other::class != this::class) return false
        
        other as RdUpdateViewRequest
        
        if (itemId != other.itemId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Int.hashCode is the value itself, so itemId -3 gives 0*31 + (-3) = -3.
        __r = __r*31 + itemId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUpdateViewRequest (")
        printer.indent {
            print("itemId = "); itemId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

/*
 * Wraps one project-model item as the add-or-update variant of RdProjectViewRequest. The companion
 * marshaller writes and reads only the item, and equality, hashing and printing are all defined by
 * that item.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/** #RdAddOrUpdateRequest */
class RdAddOrUpdateRequest (
    val item: RdProjectModelItem
) : RdProjectViewRequest() {
    //companion
    
    companion object : IMarshaller<RdAddOrUpdateRequest> {
        override val _type: KClass<RdAddOrUpdateRequest> = RdAddOrUpdateRequest::class
        override val id: RdId get() = RdId(-624604168989293307)
        
        /**
         * The wire form is the item's own encoding with no extra fields, so read takes exactly
         * what RdProjectModelItem.read consumes.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdAddOrUpdateRequest  {
            val item = RdProjectModelItem.read(ctx, buffer)
            return RdAddOrUpdateRequest(item)
        }
        
        /**
         * Delegates entirely to the item's marshaller; the subtype id is handled by whatever
         * polymorphic serializer wraps this call.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdAddOrUpdateRequest)  {
            RdProjectModelItem.write(ctx, buffer, value.item)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact KClass values, so another RdProjectViewRequest subclass holding an equal
        // item is still not equal to this one.
        if (other == null || other::class != this::class) return false
        
        other as RdAddOrUpdateRequest
        
        if (item != other.item) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starts from 0 and adds the item's hash once, so the result equals item.hashCode() and
        // agrees with equals.
        __r = __r*31 + item.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdAddOrUpdateRequest (")
        printer.indent {
            print("item = "); item.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Produces the same text as print, on one line through a single-line printer.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

/*
 * A project-view request carrying one int cookie under its own RdId. Read and write move only that
 * int, so both sides must agree it is the single field. Equality and hashing rest on the cookie
 * alone. toString prints it through PrettyPrinter on one line.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/** #RdUpdateCookieRequest */
class RdUpdateCookieRequest (
    val cookie: Int
) : RdProjectViewRequest() {
    //companion
    
    companion object : IMarshaller<RdUpdateCookieRequest> {
        override val _type: KClass<RdUpdateCookieRequest> = RdUpdateCookieRequest::class
        override val id: RdId get() = RdId(2128116400955759135)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUpdateCookieRequest  {
            val cookie = buffer.readInt()
            return RdUpdateCookieRequest(cookie)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUpdateCookieRequest)  {
            buffer.writeInt(value.cookie)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class comparison keeps equality symmetric: no other request type can equal this
        // one.
        if (other == null || other::class != this::class) return false
        
        other as RdUpdateCookieRequest
        
        if (cookie != other.cookie) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The hash equals the cookie: cookie 42 gives 0*31 + 42 = 42, and a negative cookie gives
        // a negative hash.
        __r = __r*31 + cookie.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdUpdateCookieRequest (")
        printer.indent {
            print("cookie = "); cookie.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

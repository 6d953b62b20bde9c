/*
 * Describes a project-model item by its name and an optional location. It is the base of the
 * project and solution descriptors, whose marshallers reuse its read and write unchanged. On the
 * wire the name comes first, followed by the location written as a nullable string. Equality
 * compares the runtime class as well as both fields, so a project and a solution with the same
 * name and location are not equal. Their hash codes still match, because the hash leaves the class
 * out.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * #RdProjectModelItemDescriptor: what an item is; location is a file-system path, absolute or relative to the folder
 * of the parent item, or null for an item with no file. Subclasses add no fields.
 */
open class RdProjectModelItemDescriptor (
    val name: String,
    val location: String?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdProjectModelItemDescriptor> {
        override val _type: KClass<RdProjectModelItemDescriptor> = RdProjectModelItemDescriptor::class
        override val id: RdId get() = RdId(-5464920595155028203)
        
        /**
         * Kotlin evaluates arguments left to right, so the name is read before the location,
         * matching the order in write.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = RdProjectModelItemDescriptor(buffer.readString(), buffer.readNullable { buffer.readString() })
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProjectModelItemDescriptor)  {
            buffer.writeString(value.name)
            buffer.writeNullable(value.location) { buffer.writeString(it) }
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdProjectModelItemDescriptor
        
        if (name != other.name) return false
        if (location != other.location) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + name.hashCode()
        __r = __r*31 + (if (location != null) location.hashCode() else 0)
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Uses the runtime class's simple name, so a subclass that does not override print still
        // shows as, for example, RdProjectDescriptor.
        printer.println("${this::class.simpleName} (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("location = "); location.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

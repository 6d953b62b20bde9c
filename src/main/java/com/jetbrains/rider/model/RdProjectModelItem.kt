/*
 * Holds one project-model item: an int id, an optional parent id and a descriptor. The companion
 * converts it to and from an rd buffer field by field. Read and write keep the same order: the id,
 * then the nullable parent id, then the descriptor. The descriptor is written polymorphically, so
 * a project or solution descriptor keeps its subtype across the wire. Equality and hashing cover
 * all three fields. Printing goes through PrettyPrinter, and toString reuses it in single-line
 * form.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

/** #RdProjectModelItem: an item of the project model; parentId is null for a root. Written inline by the types that hold it. */
class RdProjectModelItem (
    val id: Int,
    val parentId: Int?,
    val descriptor: RdProjectModelItemDescriptor
) : IPrintable {
    //companion
    
    companion object : ISerializer<RdProjectModelItem> {
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdProjectModelItem  {
            val id = buffer.readInt()
            val parentId = buffer.readNullable { buffer.readInt() }
            // The subtype is chosen by the id written ahead of the descriptor, so every descriptor
            // marshaller it may meet has to be registered with ctx.serializers before this read;
            // those marshallers handle only the fields.
            val descriptor = ctx.serializers.readPolymorphic<RdProjectModelItemDescriptor>(ctx, buffer)
            return RdProjectModelItem(id, parentId, descriptor)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdProjectModelItem)  {
            buffer.writeInt(value.id)
            buffer.writeNullable(value.parentId) { buffer.writeInt(it) }
            ctx.serializers.writePolymorphic(ctx, buffer, value.descriptor)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdProjectModelItem
        
        if (id != other.id) return false
        if (parentId != other.parentId) return false
        if (descriptor != other.descriptor) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + id.hashCode()
        // A null parent, as for a root, adds 0. For example, id 1 with parentId null gives (0*31 +
        // 1)*31 + 0 = 31 before the descriptor's hash is mixed in.
        __r = __r*31 + (if (parentId != null) parentId.hashCode() else 0)
        __r = __r*31 + descriptor.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdProjectModelItem (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("parentId = "); parentId.print(printer); println()
            print("descriptor = "); descriptor.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}

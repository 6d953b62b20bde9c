/*
 * Holds a request whose subtype was not recognised: the decoded shared fields, the type id and the
 * tail bytes that were not decoded. Instances come from SqlRequestArgs.readUnknownInstance,
 * because the constructor is internal and read throws. write sends the shared fields in the base
 * order and then the stored bytes unchanged, so the object can be passed on with its unknown
 * content intact. equals, hashCode and print use only id, dialectId and text.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/** #SqlRequestArgs_Unknown */
class SqlRequestArgs_Unknown internal constructor (
    id: String?,
    dialectId: String,
    text: String,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : SqlRequestArgs(
    id, dialectId, text
),
IUnknownInstance {
    //companion
    
    companion object : IMarshaller<SqlRequestArgs_Unknown> {
        override val _type: KClass<SqlRequestArgs_Unknown> = SqlRequestArgs_Unknown::class
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SqlRequestArgs_Unknown  {
            // Decoding must go through readUnknownInstance, which receives the unknown id and the
            // object size that this signature does not have.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SqlRequestArgs_Unknown)  {
            buffer.writeNullable(value.id) { buffer.writeString(it) }
            buffer.writeString(value.dialectId)
            buffer.writeString(value.text)
            // The tail bytes are written back exactly as readUnknownInstance sliced them, straight
            // after the text.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        /**
         * This is the wire identifier of the fallback type itself, separate from the stored
         * unknownId of the subtype that was not recognised.
         */
        override val id get() = RdId(4147888303635951164L)
        
    }
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as SqlRequestArgs_Unknown
        
        if (id != other.id) return false
        if (dialectId != other.dialectId) return false
        if (text != other.text) return false
        
        return true
    }
    override fun hashCode(): Int  {
        var __r = 0
        // Kotlin's hashCode on a nullable value gives 0 for a null id, so no explicit null check
        // is needed here.
        __r = __r*31 + id.hashCode()
        __r = __r*31 + dialectId.hashCode()
        __r = __r*31 + text.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SqlRequestArgs_Unknown (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("dialectId = "); dialectId.print(printer); println()
            print("text = "); text.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}

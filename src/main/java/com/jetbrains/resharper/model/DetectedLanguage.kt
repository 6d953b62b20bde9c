/*
 * Carries a language's name and ISO code as an immutable value that can cross the rd protocol. The
 * companion marshaller writes name then isoCode as plain strings and reads them back in that
 * order. equals and hashCode both use the two fields. print emits them inside an indented block.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class DetectedLanguage (
    val name: String, 
    val isoCode: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<DetectedLanguage> {
        override val _type: KClass<DetectedLanguage> = DetectedLanguage::class
        /**
         * A fixed id that identifies this type on the wire, so both ends must agree on it.
         */
        override val id: RdId get() = RdId(3283517771464452653L)
        
        @Suppress("LocalVariableName")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DetectedLanguage {
            // Reads must follow the write order below. Both fields are strings, so a swapped
            // order would still parse but would exchange name and isoCode.
            val name = buffer.readString()
            val isoCode = buffer.readString()
            return DetectedLanguage(name, isoCode)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DetectedLanguage) {
            buffer.writeString(value.name)
            buffer.writeString(value.isoCode)
        }
        
        
        
        
        private fun PrettyPrinter.printMembers(value: DetectedLanguage) {
            run {
                print("name = ")
                value.name.print(this)
                println()
            }
            run {
                print("isoCode = ")
                value.isoCode.print(this)
                println()
            }
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares exact runtime classes, so null or any other type yields false before the cast
        // below.
        if (other == null || other::class != this::class) return false
        
        other as DetectedLanguage
        
        if (name != other.name) return false
        if (isoCode != other.isoCode) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        // Folds the fields with multiplier 31, for example name "a" (hash 97) and isoCode "b"
        // (hash 98) give (0*31+97)*31+98 = 3105.
        var __r = 0
        __r = __r * 31 + name.hashCode()
        __r = __r * 31 + isoCode.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Brackets the indented fields between "DetectedLanguage (" and ")".
        printer.println("DetectedLanguage (")
        printer.indent {
            printMembers(this@DetectedLanguage)
        }
        printer.print(")")
    }
}

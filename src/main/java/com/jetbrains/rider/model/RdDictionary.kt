/*
 * Pairs a dictionary name with a reactive set of words. When the dictionary is marshalled, the
 * words travel as a string list that read pours into a fresh set. Once bound, the set is a child
 * named "words" that keeps changing with the protocol.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdSet
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/** #RdDictionary: a backend dictionary; written with its words, which then follow the other side's while bound. */
class RdDictionary private constructor(
    val name: String,
    private val _words: RdSet<String>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdDictionary> {
        override val _type: KClass<RdDictionary> = RdDictionary::class
        override val id: RdId get() = RdId(-2889128537423902951)
        
        /**
         * Reads the name, then the word list, in the same order that write produced them.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDictionary  {
            val name = buffer.readString()
            // The words are added one by one into a new set, so a list with duplicates, such as
            // three entries where two match, ends up as two words.
            val _words = RdSet(FrameworkMarshallers.String).apply { __StringListSerializer.read(ctx, buffer).forEach { add(it) } }
            return RdDictionary(name, _words)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDictionary)  {
            buffer.writeString(value.name)
            // toList takes a snapshot of the set at write time; changes made afterward travel only
            // through the bound set.
            __StringListSerializer.write(ctx, buffer, value._words.toList())
        }
        
        /**
         * Encodes the words as a length-prefixed list of strings and is shared by read and write.
         */
        private val __StringListSerializer = FrameworkMarshallers.String.list()
    }
    //fields
    val words: RdSet<String> get() = _words
    //initializer
    init {
        // Registering the set under "words" makes it bind with the dictionary; without this, later
        // word changes would not be synchronized.
        bindableChildren.add("words" to _words)
    }
    
    //secondary constructor
    constructor(
        name: String
    ) : this(
        name,
        RdSet<String>(FrameworkMarshallers.String)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints the name and the set's own printout at one indent level inside a "RdDictionary ("
        // ... ")" block.
        printer.println("RdDictionary (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("words = "); _words.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdDictionary   {
        // The clone keeps the name but gets a deep copy of the word set, so adding to one
        // dictionary does not change the other.
        return RdDictionary(
            name,
            _words.deepClonePolymorphic()
        )
    }
}

/*
 * Holds a document location and, bound to the protocol, an expired flag plus undo and redo signals
 * for a word added in that document. Only the location and the expired flag's current value are
 * written when the handler is marshalled. The three reactive members become live only after the
 * handler is bound, because they are registered as bindable children.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/** #RdAddWordUndoRedoHandler: undo and redo of a word the backend added for a document, until it expires. */
class RdAddWordUndoRedoHandler private constructor(
    val documentLocation: String,
    private val _expired: RdProperty<Boolean>,
    private val _undo: RdSignal<Unit>,
    private val _redo: RdSignal<Unit>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdAddWordUndoRedoHandler> {
        override val _type: KClass<RdAddWordUndoRedoHandler> = RdAddWordUndoRedoHandler::class
        override val id: RdId get() = RdId(-8375560532874142944)
        
        /**
         * Reading rebuilds the handler from the location and a snapshot of expired, while undo and
         * redo start as new, unbound signals.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdAddWordUndoRedoHandler  {
            val documentLocation = buffer.readString()
            // The property is seeded with the value read from the buffer; any later change reaches
            // it only after binding.
            val _expired = RdProperty(buffer.readBoolean(), FrameworkMarshallers.Bool)
            return RdAddWordUndoRedoHandler(documentLocation, _expired, RdSignal(FrameworkMarshallers.Void), RdSignal(FrameworkMarshallers.Void))
        }
        
        /**
         * Writes the expired value as it is at that moment; later changes are not sent through
         * this marshaller.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdAddWordUndoRedoHandler)  {
            buffer.writeString(value.documentLocation)
            buffer.writeBoolean(value._expired.value)
        }
    }
    //fields
    val expired: IProperty<Boolean> get() = _expired
    /**
     * Firing this before the handler is bound has no protocol peer to reach.
     */
    val undo: ISignal<Unit> get() = _undo
    /**
     * Like undo, this works only once the handler is bound and has a counterpart on the other
     * side.
     */
    val redo: ISignal<Unit> get() = _redo
    //initializer
    init {
        // These names identify each child within the handler when it binds, so renaming one breaks
        // the pairing with the other side.
        bindableChildren.add("expired" to _expired)
        bindableChildren.add("undo" to _undo)
        bindableChildren.add("redo" to _redo)
    }
    
    //secondary constructor
    constructor(
        documentLocation: String
    ) : this(
        documentLocation,
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdSignal<Unit>(FrameworkMarshallers.Void)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Lists all four members in constructor order inside a "RdAddWordUndoRedoHandler (" ...
        // ")" block.
        printer.println("RdAddWordUndoRedoHandler (")
        printer.indent {
            print("documentLocation = "); documentLocation.print(printer); println()
            print("expired = "); _expired.print(printer); println()
            print("undo = "); _undo.print(printer); println()
            print("redo = "); _redo.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdAddWordUndoRedoHandler   {
        // Keeps the location string and deep-clones each reactive member, so the clone shares no
        // signal or property with this instance.
        return RdAddWordUndoRedoHandler(
            documentLocation,
            _expired.deepClonePolymorphic(),
            _undo.deepClonePolymorphic(),
            _redo.deepClonePolymorphic()
        )
    }
}

/*
 * Defines an rd protocol extension that groups five members. They are a string-keyed map of
 * RdDictionary, a call from a list of strings to a list of booleans, a call from one string to a
 * list of strings, a signal with no payload, and a list of RdAddWordUndoRedoHandler. create builds
 * every member from its serializers through the private no-argument constructor. Each member is
 * then added by name to bindableChildren, so it is bound together with the extension. The
 * companion registers the two custom serializers and supplies the extension's serialization hash.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IRdEndpoint
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdMap
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.string.PrettyPrinter

/** #SpellCheckerModel: the backend's spell checking served by the frontend's spell checker. */
class SpellCheckerModel private constructor(
    private val _dictionaries: RdMap<String, RdDictionary>,
    private val _areCorrect: RdCall<List<String>, List<Boolean>>,
    private val _suggest: RdCall<String, List<String>>,
    private val _engineUpdated: RdSignal<Unit>,
    private val _addWordUndoRedoHandlers: RdList<RdAddWordUndoRedoHandler>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(RdDictionary)
            serializers.register(RdAddWordUndoRedoHandler)
        }
        
        /**
         * Built once in the companion and shared: the list-of-strings codec serves as input of one
         * call and output of the other.
         */
        private val __StringListSerializer = FrameworkMarshallers.String.list()
        private val __BoolListSerializer = FrameworkMarshallers.Bool.list()
        
        const val serializationHash = -1365976924131630677L
        
        @JvmStatic
        fun create(lifetime: Lifetime, protocol: IProtocol): SpellCheckerModel  {
            // Every member is created fresh by the private no-argument constructor below.
            return SpellCheckerModel()
        }
    }
    /**
     * Both point at the companion, so the framework reaches the registered serializers and the
     * hash through any instance.
     */
    override val serializersOwner: ISerializersOwner get() = SpellCheckerModel
    override val serializationHash: Long get() = SpellCheckerModel.serializationHash
    
    //fields
    val dictionaries: RdMap<String, RdDictionary> get() = _dictionaries
    val areCorrect: IRdEndpoint<List<String>, List<Boolean>> get() = _areCorrect
    val suggest: IRdEndpoint<String, List<String>> get() = _suggest
    val engineUpdated: IAsyncSignal<Unit> get() = _engineUpdated
    val addWordUndoRedoHandlers: RdList<RdAddWordUndoRedoHandler> get() = _addWordUndoRedoHandlers
    //initializer
    init {
        // Init blocks run on every primary-constructor call, deepClone included, so clones also
        // get async calls.
        _areCorrect.async = true
        _suggest.async = true
    }
    
    init {
        // Each member is added under its field name; a member not added here would not be bound
        // with the extension.
        bindableChildren.add("dictionaries" to _dictionaries)
        bindableChildren.add("areCorrect" to _areCorrect)
        bindableChildren.add("suggest" to _suggest)
        bindableChildren.add("engineUpdated" to _engineUpdated)
        bindableChildren.add("addWordUndoRedoHandlers" to _addWordUndoRedoHandlers)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdMap<String, RdDictionary>(FrameworkMarshallers.String, RdDictionary),
        RdCall<List<String>, List<Boolean>>(__StringListSerializer, __BoolListSerializer),
        RdCall<String, List<String>>(FrameworkMarshallers.String, __StringListSerializer),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdList<RdAddWordUndoRedoHandler>(RdAddWordUndoRedoHandler)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("SpellCheckerModel (")
        printer.indent {
            print("dictionaries = "); _dictionaries.print(printer); println()
            print("areCorrect = "); _areCorrect.print(printer); println()
            print("suggest = "); _suggest.print(printer); println()
            print("engineUpdated = "); _engineUpdated.print(printer); println()
            print("addWordUndoRedoHandlers = "); _addWordUndoRedoHandlers.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): SpellCheckerModel   {
        // Each member is cloned polymorphically and passed to the primary constructor, so the copy
        // sets async again and registers its own children.
        return SpellCheckerModel(
            _dictionaries.deepClonePolymorphic(),
            _areCorrect.deepClonePolymorphic(),
            _suggest.deepClonePolymorphic(),
            _engineUpdated.deepClonePolymorphic(),
            _addWordUndoRedoHandlers.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
/**
 * Returns the protocol's single SpellCheckerModel extension, creating it through create on first
 * access and returning the same one afterwards.
 */
val IProtocol.spellCheckerModel get() = getOrCreateExtension(SpellCheckerModel::class) { SpellCheckerModel.create(lifetime, this) }

/*
 * Defines the rd extension that carries project-view requests from one side to the other over a
 * single polymorphic signal. The companion registers lazy marshallers for the request and
 * descriptor types by id and class name. The init block binds the signal as a child named
 * "request", and print and deepClone walk that same single child.
 */
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.LazyCompanionMarshaller
import com.jetbrains.rd.framework.Polymorphic
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.string.PrettyPrinter

/** #ProjectModelView: the backend's project-model requests for the frontend's workspace model, in order */
class ProjectModelView private constructor(
    private val _request: RdSignal<RdProjectViewRequest>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Each registration pairs a fixed id with a class name, so a concrete type's class loads
         * only when a value carrying that id is first read or written.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            // Uses the companion's own class loader to resolve the class names below, so those
            // classes must be visible to it.
            val classLoader = javaClass.classLoader
            serializers.register(LazyCompanionMarshaller(RdId(-624604168989293307L), classLoader, "com.jetbrains.rider.model.RdAddOrUpdateRequest"))
            serializers.register(LazyCompanionMarshaller(RdId(-5033434602500625400L), classLoader, "com.jetbrains.rider.model.RdRemoveRequest"))
            serializers.register(LazyCompanionMarshaller(RdId(-174333070657100866L), classLoader, "com.jetbrains.rider.model.RdUpdateViewRequest"))
            serializers.register(LazyCompanionMarshaller(RdId(2128116400955759135L), classLoader, "com.jetbrains.rider.model.RdUpdateCookieRequest"))
            serializers.register(LazyCompanionMarshaller(RdId(-981762852320537973L), classLoader, "com.jetbrains.rider.model.RdSyncPrototypeRequest"))
            serializers.register(LazyCompanionMarshaller(RdId(-6876544631703820892L), classLoader, "com.jetbrains.rider.model.RdSyncModelRequest"))
            serializers.register(LazyCompanionMarshaller(RdId(-5464920595155028203L), classLoader, "com.jetbrains.rider.model.RdProjectModelItemDescriptor"))
            serializers.register(LazyCompanionMarshaller(RdId(-4024576766238450357L), classLoader, "com.jetbrains.rider.model.RdSolutionDescriptor"))
            serializers.register(LazyCompanionMarshaller(RdId(5762810169491574661L), classLoader, "com.jetbrains.rider.model.RdProjectDescriptor"))
        }
        
        
        /**
         * A polymorphic serializer writes the concrete subtype's id along with the value, which
         * lets one signal carry any of the registered request subclasses.
         */
        private val __RdProjectViewRequestSerializer = Polymorphic<RdProjectViewRequest>()
        
        /**
         * The instance property below exposes this hash so that both ends of the protocol can
         * check that they were built from the same model.
         */
        const val serializationHash = 9172120359018115206L
    }
    /**
     * Points the framework at the companion, so registerSerializersCore runs before the ext's
     * values are serialized.
     */
    override val serializersOwner: ISerializersOwner get() = ProjectModelView
    /**
     * Returns the companion's constant rather than computing a new value, so every instance
     * reports the same hash.
     */
    override val serializationHash: Long get() = ProjectModelView.serializationHash
    
    //fields
    val request: IAsyncSignal<RdProjectViewRequest> get() = _request
    //initializer
    init {
        // Registering the signal under the name "request" makes it bind and unbind together with
        // the extension; without this it would never be connected to the protocol.
        bindableChildren.add("request" to _request)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdSignal<RdProjectViewRequest>(__RdProjectViewRequestSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints the request signal at one indent level inside a "ProjectModelView (" ... ")"
        // block.
        printer.println("ProjectModelView (")
        printer.indent {
            print("request = "); _request.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone() = ProjectModelView(_request.deepClonePolymorphic())
}

/*
 * Defines an rd protocol extension that exposes seven asynchronous remote calls for SQL
 * highlighting, inspection, full analysis, context actions, completion, completion application and
 * reformatting. The private no-argument constructor builds each RdCall from the request type's
 * marshaller and a shared response serializer. Two init blocks then mark every call async and
 * register it as a bindable child under a fixed name. Public properties hand the calls out only as
 * IRdEndpoint. The companion registers lazy marshallers for the payload types, supplies the
 * serialization hash, and creates instances after registering external-services serializers.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IRdEndpoint
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.LazyCompanionMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The primary constructor is private and takes the seven calls by position, so the secondary
 * constructor and deepClone must pass them in this exact order or calls would get the wrong
 * serializers.
 */
class DataGripSqlHighlightingModel private constructor(
    private val _getSyntaxHighlightings: RdCall<SqlInspectionRequestArgs, List<SqlSyntaxHighlightingResultItem>>,
    private val _getInspectionResults: RdCall<SqlInspectionRequestArgs, List<SqlInspectionHighlightingResultItem>>,
    private val _getCompleteAnalysisResults: RdCall<SqlInspectionRequestArgs, SqlCompleteAnalysisResult?>,
    private val _executeContextAction: RdCall<SqlContextActionArgs, String?>,
    private val _getCompletionResults: RdCall<SqlCompletionArgs, SqlCompletionResult?>,
    private val _applyCompletion: RdCall<SqlCompletionApplicationArgs, AfterSqlCompletionAppliedResult?>,
    private val _getReformattedText: RdCall<SqlReformatActionArgs, String?>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers one marshaller per payload type, each keyed by a fixed RdId and the type's
         * fully qualified class name.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            // The companion's own class loader resolves the named classes, so they load from the
            // same loader as this model.
            val classLoader = javaClass.classLoader
            // LazyCompanionMarshaller takes the class by name, so a renamed or moved type needs
            // this string updated to match.
            serializers.register(LazyCompanionMarshaller(RdId(1754684981647878782L), classLoader, "com.jetbrains.resharper.model.SqlContextActionKind"))
            serializers.register(LazyCompanionMarshaller(RdId(-7208128636339704196L), classLoader, "com.jetbrains.resharper.model.SqlLookupItemKind"))
            serializers.register(LazyCompanionMarshaller(RdId(1754684981647823768L), classLoader, "com.jetbrains.resharper.model.SqlContextActionInfo"))
            serializers.register(LazyCompanionMarshaller(RdId(-26529569072003699L), classLoader, "com.jetbrains.resharper.model.SqlInspectionHighlightingResultItem"))
            serializers.register(LazyCompanionMarshaller(RdId(-1451745192205747140L), classLoader, "com.jetbrains.resharper.model.SqlSyntaxHighlightingResultItem"))
            serializers.register(LazyCompanionMarshaller(RdId(-4927608386092220851L), classLoader, "com.jetbrains.resharper.model.SqlCompleteAnalysisResult"))
            serializers.register(LazyCompanionMarshaller(RdId(-4429815270423430147L), classLoader, "com.jetbrains.resharper.model.SqlInspectionRequestArgs"))
            serializers.register(LazyCompanionMarshaller(RdId(1754684981647589319L), classLoader, "com.jetbrains.resharper.model.SqlContextActionArgs"))
            serializers.register(LazyCompanionMarshaller(RdId(-5652081406022439820L), classLoader, "com.jetbrains.resharper.model.SqlCompletionArgs"))
            serializers.register(LazyCompanionMarshaller(RdId(-8265814402141359530L), classLoader, "com.jetbrains.resharper.model.SqlCompletionApplicationArgs"))
            serializers.register(LazyCompanionMarshaller(RdId(-8307473516481439244L), classLoader, "com.jetbrains.resharper.model.SqlCompletionResult"))
            serializers.register(LazyCompanionMarshaller(RdId(8964377748800023749L), classLoader, "com.jetbrains.resharper.model.SqlLookupResultItem"))
            serializers.register(LazyCompanionMarshaller(RdId(-1942903406933626055L), classLoader, "com.jetbrains.resharper.model.AfterSqlCompletionAppliedResult"))
            serializers.register(LazyCompanionMarshaller(RdId(-6572856019390428670L), classLoader, "com.jetbrains.resharper.model.SqlLookupItemPresentation"))
            serializers.register(LazyCompanionMarshaller(RdId(-6485056854311750232L), classLoader, "com.jetbrains.resharper.model.SqlLookupItemTailFragment"))
            serializers.register(LazyCompanionMarshaller(RdId(7202813842701588440L), classLoader, "com.jetbrains.resharper.model.SqlReformatActionArgs"))
            serializers.register(LazyCompanionMarshaller(RdId(-8959623648154533212L), classLoader, "com.jetbrains.resharper.model.SqlHighlightingResultItem_Unknown"))
            serializers.register(LazyCompanionMarshaller(RdId(4147888303635951164L), classLoader, "com.jetbrains.resharper.model.SqlRequestArgs_Unknown"))
        }
        
        
        /**
         * Response serializers are built once in the companion and shared by every instance;
         * list() wraps the element marshaller for list results.
         */
        private val __SqlSyntaxHighlightingResultItemListSerializer = SqlSyntaxHighlightingResultItem.list()
        private val __SqlInspectionHighlightingResultItemListSerializer = SqlInspectionHighlightingResultItem.list()
        /**
         * nullable() lets these calls return null as a valid response instead of failing
         * serialization.
         */
        private val __SqlCompleteAnalysisResultNullableSerializer = SqlCompleteAnalysisResult.nullable()
        /**
         * This one serializer is reused for both string-returning calls, executeContextAction and
         * getReformattedText.
         */
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
        private val __SqlCompletionResultNullableSerializer = SqlCompletionResult.nullable()
        private val __AfterSqlCompletionAppliedResultNullableSerializer = AfterSqlCompletionAppliedResult.nullable()
        /**
         * Exposed to instances through the serializationHash override below.
         */
        const val serializationHash = -8410362814422531124L
        
        /**
         * Internal JVM-visible alias, named internalCreateModel in bytecode, that only forwards to
         * create.
         */
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): DataGripSqlHighlightingModel  {
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.dataGripSqlHighlightingModel or revise the extension scope instead", ReplaceWith("protocol.dataGripSqlHighlightingModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): DataGripSqlHighlightingModel  {
            // Runs before construction so the external-services serializers are in
            // protocol.serializers by the time the model's calls need them.
            ExternalServicesRoot.register(protocol.serializers)
            
            // The new model is not yet bound; the pregenerated protocol accessor obtains it
            // through getOrCreateExtension.
            return DataGripSqlHighlightingModel()
        }
        
        
        
        
        /**
         * Prints each call as "name = " followed by the call's own printout, one per line, in
         * constructor order.
         */
        private fun PrettyPrinter.printMembers(model: DataGripSqlHighlightingModel) {
            run {
                print("getSyntaxHighlightings = ")
                model._getSyntaxHighlightings.print(this)
                println()
            }
            run {
                print("getInspectionResults = ")
                model._getInspectionResults.print(this)
                println()
            }
            run {
                print("getCompleteAnalysisResults = ")
                model._getCompleteAnalysisResults.print(this)
                println()
            }
            run {
                print("executeContextAction = ")
                model._executeContextAction.print(this)
                println()
            }
            run {
                print("getCompletionResults = ")
                model._getCompletionResults.print(this)
                println()
            }
            run {
                print("applyCompletion = ")
                model._applyCompletion.print(this)
                println()
            }
            run {
                print("getReformattedText = ")
                model._getReformattedText.print(this)
                println()
            }
        }
    }
    /**
     * Both overrides route instance queries to the companion, so every instance reports the same
     * serializers owner and hash.
     */
    override val serializersOwner: ISerializersOwner get() = DataGripSqlHighlightingModel
    override val serializationHash: Long get() = DataGripSqlHighlightingModel.serializationHash
    
    //fields
    val getSyntaxHighlightings: IRdEndpoint<SqlInspectionRequestArgs, List<SqlSyntaxHighlightingResultItem>> get() = _getSyntaxHighlightings
    /**
     * Like getSyntaxHighlightings above, each property narrows a private RdCall to IRdEndpoint, so
     * outside code sees the endpoint interface rather than the concrete call.
     */
    val getInspectionResults: IRdEndpoint<SqlInspectionRequestArgs, List<SqlInspectionHighlightingResultItem>> get() = _getInspectionResults
    val getCompleteAnalysisResults: IRdEndpoint<SqlInspectionRequestArgs, SqlCompleteAnalysisResult?> get() = _getCompleteAnalysisResults
    val executeContextAction: IRdEndpoint<SqlContextActionArgs, String?> get() = _executeContextAction
    val getCompletionResults: IRdEndpoint<SqlCompletionArgs, SqlCompletionResult?> get() = _getCompletionResults
    val applyCompletion: IRdEndpoint<SqlCompletionApplicationArgs, AfterSqlCompletionAppliedResult?> get() = _applyCompletion
    val getReformattedText: IRdEndpoint<SqlReformatActionArgs, String?> get() = _getReformattedText
    //initializer
    init {
        // Kotlin runs init blocks in source order, so every call is marked async before the next
        // block registers it as a child.
        _getSyntaxHighlightings.async = true
        _getInspectionResults.async = true
        _getCompleteAnalysisResults.async = true
        _executeContextAction.async = true
        _getCompletionResults.async = true
        _applyCompletion.async = true
        _getReformattedText.async = true
    }
    
    init {
        // These string keys name the children when the extension binds, so renaming one changes
        // how that call is identified on the protocol.
        bindableChildren.add("getSyntaxHighlightings" to _getSyntaxHighlightings)
        bindableChildren.add("getInspectionResults" to _getInspectionResults)
        bindableChildren.add("getCompleteAnalysisResults" to _getCompleteAnalysisResults)
        bindableChildren.add("executeContextAction" to _executeContextAction)
        bindableChildren.add("getCompletionResults" to _getCompletionResults)
        bindableChildren.add("applyCompletion" to _applyCompletion)
        bindableChildren.add("getReformattedText" to _getReformattedText)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdCall<SqlInspectionRequestArgs, List<SqlSyntaxHighlightingResultItem>>(SqlInspectionRequestArgs, __SqlSyntaxHighlightingResultItemListSerializer),
        RdCall<SqlInspectionRequestArgs, List<SqlInspectionHighlightingResultItem>>(SqlInspectionRequestArgs, __SqlInspectionHighlightingResultItemListSerializer),
        RdCall<SqlInspectionRequestArgs, SqlCompleteAnalysisResult?>(SqlInspectionRequestArgs, __SqlCompleteAnalysisResultNullableSerializer),
        RdCall<SqlContextActionArgs, String?>(SqlContextActionArgs, __StringNullableSerializer),
        RdCall<SqlCompletionArgs, SqlCompletionResult?>(SqlCompletionArgs, __SqlCompletionResultNullableSerializer),
        RdCall<SqlCompletionApplicationArgs, AfterSqlCompletionAppliedResult?>(SqlCompletionApplicationArgs, __AfterSqlCompletionAppliedResultNullableSerializer),
        RdCall<SqlReformatActionArgs, String?>(SqlReformatActionArgs, __StringNullableSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Brackets the indented member listing between "DataGripSqlHighlightingModel (" and a
        // closing ")".
        printer.println("DataGripSqlHighlightingModel (")
        printer.indent {
            printMembers(this@DataGripSqlHighlightingModel)
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DataGripSqlHighlightingModel   {
        // Clones each call polymorphically and feeds the copies positionally to the primary
        // constructor, whose init blocks set async and register children again for the clone.
        return DataGripSqlHighlightingModel(
            _getSyntaxHighlightings.deepClonePolymorphic(),
            _getInspectionResults.deepClonePolymorphic(),
            _getCompleteAnalysisResults.deepClonePolymorphic(),
            _executeContextAction.deepClonePolymorphic(),
            _getCompletionResults.deepClonePolymorphic(),
            _applyCompletion.deepClonePolymorphic(),
            _getReformattedText.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}

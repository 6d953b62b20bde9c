package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner

/** #ExternalServicesRoot: the root of the models' extension scope; registering it registers theirs. */
object ExternalServicesRoot : ISerializersOwner {
    override fun registerSerializersCore(serializers: ISerializers)  {
        // The only registration; a model left out here gets no serializers through this root.
        DataGripSqlHighlightingModel.register(serializers)
    }
}

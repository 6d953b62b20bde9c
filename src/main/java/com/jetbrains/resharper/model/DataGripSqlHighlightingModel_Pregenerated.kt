package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.IProtocol

// Lazily creates the model as an extension of this protocol.
val IProtocol.dataGripSqlHighlightingModel get() = getOrCreateExtension(DataGripSqlHighlightingModel::class) { @Suppress("DEPRECATION") DataGripSqlHighlightingModel.create(lifetime, this) }

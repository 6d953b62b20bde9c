// Stand-in for the IDE host's coroutine dispatcher of the UI thread (the EDT).
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

private object EdtDispatcher : CoroutineDispatcher() {
  override fun isDispatchNeeded(context: CoroutineContext) = !ApplicationManager.getApplication().isDispatchThread
  override fun dispatch(context: CoroutineContext, block: Runnable) = ApplicationManager.getApplication().invokeLater(block)
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineContext get() = EdtDispatcher

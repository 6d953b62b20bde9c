// Stand-in for the protocol framework's coroutine helpers: a coroutine context that runs on a scheduler.
package com.jetbrains.rd.util.threading.coroutines

import com.jetbrains.rd.util.reactive.IScheduler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

val IScheduler.asCoroutineDispatcher: CoroutineDispatcher
  get() = object : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) = queue { block.run() }
  }

suspend fun <T> IScheduler.withRdSchedulerContext(block: suspend CoroutineScope.() -> T): T = withContext(asCoroutineDispatcher, block)

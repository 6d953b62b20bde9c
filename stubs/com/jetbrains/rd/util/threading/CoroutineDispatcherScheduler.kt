// Stand-in for the protocol framework's scheduler over a coroutine dispatcher.
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.reactive.IScheduler
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.EmptyCoroutineContext

val CoroutineDispatcher.asRdScheduler: IScheduler
  get() = object : IScheduler {
    override fun queue(action: () -> Unit) = dispatch(EmptyCoroutineContext, Runnable { action() })
  }

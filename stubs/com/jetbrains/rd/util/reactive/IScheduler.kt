// Stand-in for the protocol framework's schedulers: where a protocol runs what it receives.
package com.jetbrains.rd.util.reactive

enum class ExecutionOrder { Sequential, OutOfOrder, Unknown }

interface IScheduler {
  fun queue(action: () -> Unit)

  /** True on the thread that runs what is queued. */
  val isActive: Boolean get() = true

  /** Returns when everything queued so far has run. */
  fun flush() {}

  val executionOrder: ExecutionOrder get() = ExecutionOrder.Unknown
}

/** Stand-in only: runs each action at once on the queuing thread. */
object ImmediateScheduler : IScheduler {
  override fun queue(action: () -> Unit) = action()
}

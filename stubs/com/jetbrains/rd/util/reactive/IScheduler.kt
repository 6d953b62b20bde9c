// Stand-in for the protocol framework's schedulers: where a protocol runs what it receives.
package com.jetbrains.rd.util.reactive

interface IScheduler {
  fun queue(action: () -> Unit)
}

/** Stand-in only: runs each action at once on the queuing thread. */
object ImmediateScheduler : IScheduler {
  override fun queue(action: () -> Unit) = action()
}

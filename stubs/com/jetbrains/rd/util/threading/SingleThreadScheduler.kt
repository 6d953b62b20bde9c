// Stand-in for the protocol framework's single-thread scheduler: one named thread runs what is queued, in order, until the lifetime ends.
package com.jetbrains.rd.util.threading

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ExecutionOrder
import com.jetbrains.rd.util.reactive.IScheduler
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicInteger

class SingleThreadScheduler(lifetime: Lifetime, name: String) : IScheduler {
  @Volatile private var thread: Thread? = null
  private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, name).also { it.isDaemon = true; thread = it } }
  val tasksInQueue = AtomicInteger()

  init {
    lifetime.onTermination { executor.shutdown() }
  }

  override fun queue(action: () -> Unit) {
    tasksInQueue.incrementAndGet()
    try {
      executor.execute {
        try {
          action()
        }
        finally {
          tasksInQueue.decrementAndGet()
        }
      }
    }
    catch (e: RejectedExecutionException) {
      // Stopped with the lifetime meanwhile: the action never runs, so it is not counted as queued.
      tasksInQueue.decrementAndGet()
      throw e
    }
  }

  override val isActive: Boolean get() = Thread.currentThread() === thread

  override fun flush() {
    check(!isActive) { "flush on the scheduler's own thread" }
    while (tasksInQueue.get() > 0) Thread.sleep(1)
  }

  override val executionOrder: ExecutionOrder get() = ExecutionOrder.Sequential
}

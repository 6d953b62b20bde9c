/*
 * Runs actions one at a time on a single dedicated thread tied to the updater's service lifetime,
 * passing order, activity and flush straight through. It adds an idle check on the queued-task
 * count, a suspending wait for that count to reach zero, and queueing that drops actions once the
 * lifetime has ended.
 */
package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.openapi.progress.ProcessCanceledException
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.ExecutionOrder
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.threading.SingleThreadScheduler
import com.jetbrains.rd.util.threading.coroutines.withRdSchedulerContext
import kotlinx.coroutines.yield
import java.util.concurrent.CancellationException

internal class UpdaterScheduler(private val updater: WorkspaceModelUpdater): IScheduler {
  private val scheduler = SingleThreadScheduler(updater.serviceLifetime, "WorkspaceModelUpdater")
  val idle get() = scheduler.tasksInQueue.get() == 0

  override val executionOrder: ExecutionOrder get() = scheduler.executionOrder

  override val isActive: Boolean get() = scheduler.isActive

  override fun flush() = scheduler.flush()

  suspend fun flushSuspending() {
    // Each pass hops onto the scheduler's context and yields, so the count is checked again after
    // queued tasks have had a chance to run.
    while (!idle) scheduler.withRdSchedulerContext { yield() }
  }

  override fun queue(action: () -> Unit) {
    if (updater.serviceLifetime.isNotAlive) {
      LOG.warn("Queue an action, but lifetime of the scheduler already terminated")
      return
    }

    try {
      scheduler.queue(action)
    }
    catch (e: ProcessCanceledException) {
      throw e
    }
    catch (e: CancellationException) {
      throw e
    }
    catch (t: Throwable) {
      LOG.warn(null, t)
    }
  }
}

/*
 * Keeps a process-wide list of workspace start-up listeners and calls them in order when events
 * are fired. Each listener stays in the list only for the lifetime passed to advise.
 */
package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

/** Application-wide listener of workspace-model start-up. */
interface WorkspaceGlobalListener {
  /**
   * Empty by default, so a listener overrides only the events it needs.
   */
  fun syncModelReady(project: Project) {}

  companion object {
    private val listeners = CopyOnWriteArrayList<WorkspaceGlobalListener>()

    /** While set, the model sync waits. */
    @Volatile var syncProhibited: Boolean = false

    fun advise(lifetime: Lifetime, listener: WorkspaceGlobalListener) {
      listeners.add(listener)
      lifetime.onTermination { listeners.remove(listener) }
    }

    fun fireEvents(action: (WorkspaceGlobalListener) -> Unit) = listeners.forEach(action)
  }
}

/*
 * Lets views of the project model register per project and be told of changes. fireUpdate runs the
 * given action on each registered updater in registration order.
 */
package com.jetbrains.rider.projectView

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import java.util.concurrent.CopyOnWriteArrayList

/** A view of the project model, told on the EDT when the model changed. */
interface ProjectModelViewUpdater {
  fun updateAll()
  fun prepareFirstTime()
  /**
   * By default, a change to a single entity refreshes the whole view.
   */
  fun update(entity: ProjectModelEntity) = updateAll()

  @Service(Service.Level.PROJECT)
  class Registry {
    // Copy-on-write, so a registration made during fireUpdate does not disturb the running
    // iteration.
    val updaters = CopyOnWriteArrayList<ProjectModelViewUpdater>()
  }

  companion object {
    fun register(project: Project, updater: ProjectModelViewUpdater) {
      project.getService(Registry::class.java).updaters.add(updater)
    }

    fun fireUpdate(project: Project, action: (ProjectModelViewUpdater) -> Unit) =
      project.getService(Registry::class.java).updaters.forEach(action)
  }
}

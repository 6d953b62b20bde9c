/*
 * Keeps, per project, the list of project-model entities whose descriptor is an
 * RdProjectDescriptor. The list is refreshed from the current workspace snapshot whenever
 * afterProjectModelUpdate is called, and it is empty until the first call.
 */
package com.jetbrains.rider.projectView

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.jetbrains.rider.model.RdProjectDescriptor
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity

/** The projects of the solution, recomputed after each project-model update. */
@Service(Service.Level.PROJECT)
class ProjectModelStatuses(private val project: Project) {
  /**
   * Volatile and replaced as a whole, so a reader on another thread sees either the old list or
   * the new one.
   */
  @Volatile var projects: List<ProjectModelEntity> = emptyList()
    private set

  fun afterProjectModelUpdate() {
    projects = WorkspaceModel.getInstance(project).currentSnapshot.entities(ProjectModelEntity::class.java)
      .filter { it.descriptor is RdProjectDescriptor }.toList()
  }

  companion object {
    fun getInstance(project: Project): ProjectModelStatuses = project.getService(ProjectModelStatuses::class.java)
  }
}

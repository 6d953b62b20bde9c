/*
 * Supports start-up of the per-project workspace model. It records at construction whether a
 * solution was already present and merges a prototype storage into a builder. It also logs a
 * warning when the frontend's solution url differs from the backend's.
 */
package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.solutionEntity

/** Start-up of the workspace model. No model cache is kept, so the backend's prototype is always merged. */
@Service(Service.Level.PROJECT)
class WorkspaceModelInitializer(project: Project) {
  val isApplicable: Boolean get() = false

  /** The workspace had no solution when start-up began. */
  val isColdStart: Boolean = WorkspaceModel.getInstance(project).solutionEntity == null

  /**
   * Replaces, in builder, all entities whose source is the backend's with the prototype's entities
   * of that source.
   */
  fun merge(prototype: MutableEntityStorage, prototypeRoot: ProjectModelEntity, builder: MutableEntityStorage, root: ProjectModelEntity) =
    builder.replaceBySource({ it is WorkspaceModelUpdater.RiderBackendEntitySource }, prototype)

  fun validateFrontendWorkspaceModel(frontendSolution: ProjectModelEntity?, backendSolution: ProjectModelEntity?) {
    // No warning when there is no frontend solution; a frontend solution with a null backend
    // solution does warn.
    if (frontendSolution != null && frontendSolution.url != backendSolution?.url)
      LOG.warn("Frontend solution ${frontendSolution.url?.url} differs from backend solution ${backendSolution?.url?.url}")
  }

  companion object {
    fun getInstance(project: Project): WorkspaceModelInitializer = project.getService(WorkspaceModelInitializer::class.java)
  }
}

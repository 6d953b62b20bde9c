/*
 * Times named start-up phases and logs the elapsed milliseconds, and can also log how many
 * projects the project currently has. started records the start time and finished logs the
 * difference, so a phase is logged only once finished is called.
 */
package com.jetbrains.rider.projectView.fus

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.jetbrains.rider.projectView.ProjectModelStatuses

/** Start-up activities of a solution, timed and logged. */
object SolutionLifecycleCollector {
  private val LOG = logger<SolutionLifecycleCollector>()

  class Activity(val name: String) {
    fun started(project: Project) = StartedActivity(this, System.nanoTime())
  }

  class StartedActivity(val activity: Activity, private val start: Long) {
    /**
     * Integer division drops the fraction: 2,500,000 ns logs as 2 ms.
     */
    fun finished() = LOG.info("${activity.name} took ${(System.nanoTime() - start) / 1_000_000} ms")
  }

  val workspaceModelPreparePrototypeActivity = Activity("workspace.model.prepare.prototype")
  val workspaceModelCatchingUpActivity = Activity("workspace.model.catching.up")

  fun logStartupProjectsCount(project: Project) =
    LOG.info("startup projects count: ${ProjectModelStatuses.getInstance(project).projects.size}")
}

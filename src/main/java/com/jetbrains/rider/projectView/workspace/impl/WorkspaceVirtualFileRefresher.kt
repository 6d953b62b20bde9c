/*
 * Collects, in a project-level service, the file urls of project-model entities passed to
 * register, for a later refresh. The set is a concurrent key set, so register may run on several
 * threads, and a url registered twice is kept once.
 */
package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import java.util.concurrent.ConcurrentHashMap

/** Notes the urls of project-model entities whose files are to be refreshed. */
@Service(Service.Level.PROJECT)
class WorkspaceVirtualFileRefresher {
  val urls: MutableSet<VirtualFileUrl> = ConcurrentHashMap.newKeySet()

  fun register(entity: ProjectModelEntity) {
    // An entity without a url still contributes its alternative urls.
    entity.url?.let { urls.add(it) }
    urls.addAll(entity.alternativeUrls)
  }

  companion object {
    fun getInstance(project: Project): WorkspaceVirtualFileRefresher = project.getService(WorkspaceVirtualFileRefresher::class.java)
  }
}

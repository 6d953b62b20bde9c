package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager
import com.intellij.util.application
import com.jetbrains.rider.model.RdProjectModelItemDescriptor
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.SolutionPointerEntity
import java.nio.file.Path

private const val FILE_PROTOCOL = "file://"

/** The descriptor's location, absolute or relative to the folder of [parent]'s url; null when it has none. */
fun calculateVirtualFileUrl(manager: VirtualFileUrlManager, descriptor: RdProjectModelItemDescriptor, parent: ProjectModelEntity?): VirtualFileUrl? {
  // No location means no url.
  val location = descriptor.location ?: return null
  val parentPath = parent?.url?.url?.removePrefix(FILE_PROTOCOL)
  val path = if (parentPath == null) Path.of(location) else Path.of(parentPath).resolveSibling(location)
  // normalize folds "." and "..": /s/x/../A.csproj becomes /s/A.csproj.
  return manager.getOrCreateFromUrl(FILE_PROTOCOL + path.normalize())
}

/** The real path of [url] where a symbolic link leads elsewhere. */
fun calculateAlternativeVirtualFileUrls(manager: VirtualFileUrlManager, descriptor: RdProjectModelItemDescriptor, url: VirtualFileUrl?): List<VirtualFileUrl> {
  val path = url?.url?.removePrefix(FILE_PROTOCOL)?.let { Path.of(it) } ?: return emptyList()
  // toRealPath throws for a missing file; that is caught and gives no alternative.
  val realPath = runCatching { path.toRealPath() }.getOrNull()
  // Only when a link actually leads elsewhere; otherwise the list is empty.
  return if (realPath == null || realPath == path) emptyList() else listOf(manager.getOrCreateFromUrl(FILE_PROTOCOL + realPath))
}

/** Adds a backend entity under [parent], or changes [entity] in place, keeping its identity and so its id mapping. */
fun addOrUpdateProjectModelEntity(builder: MutableEntityStorage, entity: ProjectModelEntity?, descriptor: RdProjectModelItemDescriptor,
                                  url: VirtualFileUrl?, alternativeUrls: List<VirtualFileUrl>, parent: ProjectModelEntity?): ProjectModelEntity {
  if (entity == null)
    // New entities always get the backend source, so replaceBySource in merge covers them.
    return builder.addEntity(ProjectModelEntity(builder, WorkspaceModelUpdater.RiderBackendEntitySource, descriptor, url, alternativeUrls, parent))
  // Changed in place, not replaced, so the id mapping stays valid.
  return entity.apply {
    this.descriptor = descriptor
    this.url = url
    this.alternativeUrls = alternativeUrls
    parentEntity = parent
  }
}

fun addOrUpdateSolutionPointerEntity(builder: MutableEntityStorage, solution: ProjectModelEntity) {
  val pointers = builder.entities(SolutionPointerEntity::class.java).toList()
  // Keeps things as they are when the single pointer already holds this solution. Otherwise all
  // are removed and one is added, leaving at most one.
  if (pointers.singleOrNull()?.solution === solution) return
  pointers.forEach { builder.removeEntity(it) }
  builder.addEntity(SolutionPointerEntity(WorkspaceModelUpdater.RiderBackendEntitySource, solution))
}

/**
 * Logs even when action throws. Being inline, action may return from the caller.
 */
inline fun <T> measureTimeExclusively(log: Logger, name: String, action: () -> T): T {
  val start = System.nanoTime()
  try {
    return action()
  }
  finally {
    log.info("$name took ${(System.nanoTime() - start) / 1_000_000} ms")
  }
}

/** Applies [updater] to the workspace model in a write action on the EDT, waiting for it; nothing once the project is disposed. */
fun WorkspaceModel.updateWorkspaceModelFromBackground(project: Project, log: Logger, updater: (MutableEntityStorage) -> Unit) {
  // Blocks the caller until the EDT has run the update.
  application.invokeAndWait {
    // Checked inside the EDT task, so a project disposed while waiting is caught too.
    if (project.isDisposed) log.info("Project is disposed; workspace model update dropped")
    else WriteAction.runAndWait<RuntimeException> { updateProjectModel("Project model update from the backend", updater) }
  }
}

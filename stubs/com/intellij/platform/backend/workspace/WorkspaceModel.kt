// Stand-in for the IDE host's workspace model of a project: one entity storage changed in place under its lock.
package com.intellij.platform.backend.workspace

import com.intellij.openapi.project.Project
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.url.VirtualFileUrlManager

class WorkspaceModel {
  private val storage = MutableEntityStorage.create()
  private val virtualFileUrlManager = VirtualFileUrlManager()

  /**
   * Live and mutable here; the host's snapshot never changes.
   */
  val currentSnapshot: EntityStorage get() = storage

  fun getVirtualFileUrlManager() = virtualFileUrlManager

  fun updateProjectModel(description: String, updater: (MutableEntityStorage) -> Unit) = synchronized(storage) { updater(storage) }

  companion object {
    fun getInstance(project: Project): WorkspaceModel = project.getService(WorkspaceModel::class.java)
  }
}

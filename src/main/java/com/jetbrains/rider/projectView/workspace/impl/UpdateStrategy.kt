/*
 * Provides the two destinations for the backend's project-model changes. InitialUpdateStrategy
 * collects them in a private storage built on first use, queues actions for later and ignores
 * refreshes. LiveUpdateStrategy writes each change straight into the workspace model, runs actions
 * at once and queues item refreshes for the EDT. Both keep the latest cookie. dumpTree renders
 * either storage's solution subtree for diagnostics.
 */
package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.util.application
import com.jetbrains.rider.projectView.ProjectModelViewUpdater
import com.jetbrains.rider.projectView.workspace.PROJECT_MODEL_ID_MAPPING_IDENTIFIER
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.solutionEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentLinkedQueue

internal val LOG: Logger = logger<WorkspaceModelUpdater>()

/** Where WorkspaceModelUpdater writes the backend's requests: a hidden buffer first, then the workspace model. */
internal interface UpdateStrategy {
  val isReady: Boolean
  fun updateProjectModel(action: (MutableEntityStorage) -> Unit)
  fun doWhenReady(action: () -> Unit)
  fun refresh(itemId: Int)
  fun updateCookie(cookie: Int)
  fun processEventsIfPossible()
  fun dump(): String
}

/** Buffers the backend's first batch out of sight until the model is synced. */
internal class InitialUpdateStrategy : UpdateStrategy {
  @Volatile var initialBuilder: MutableEntityStorage? = null
    private set
  /**
   * A plain ArrayList that this class only appends to; it never runs the actions itself.
   */
  val actionsOnReady = ArrayList<() -> Unit>()
  var cookie: Int? = null
    private set

  override val isReady get() = false

  /**
   * The first call creates the storage and stores it, and every later call adds to that same
   * storage.
   */
  override fun updateProjectModel(action: (MutableEntityStorage) -> Unit) =
    action(initialBuilder ?: MutableEntityStorage.create().also { initialBuilder = it })

  override fun doWhenReady(action: () -> Unit) {
    actionsOnReady.add(action)
  }

  /**
   * Ignored while buffering; no view is told.
   */
  override fun refresh(itemId: Int) {}

  override fun updateCookie(cookie: Int) {
    this.cookie = cookie
  }

  override fun processEventsIfPossible() {}

  override fun dump() = "Initial buffer:\n" + (initialBuilder?.dumpTree() ?: "")
}

/** Writes each request straight into the workspace model. */
internal class LiveUpdateStrategy(private val project: Project, private val scope: CoroutineScope) : UpdateStrategy {
  private val pendingRefreshes = ConcurrentLinkedQueue<Int>()
  var cookie: Int? = null
    private set

  override val isReady get() = true

  override fun updateProjectModel(action: (MutableEntityStorage) -> Unit) =
    WorkspaceModel.getInstance(project).updateWorkspaceModelFromBackground(project, LOG, action)

  override fun doWhenReady(action: () -> Unit) = action()

  override fun refresh(itemId: Int) {
    // The id is queued before the EDT task is launched, so that task or an earlier pending one
    // finds it; a single task may drain several ids.
    pendingRefreshes.add(itemId)
    scope.launch(Dispatchers.EDT) { processEventsIfPossible() }
  }

  override fun updateCookie(cookie: Int) {
    this.cookie = cookie
  }

  /** Tells the views, on the EDT, of the entities whose refresh is pending. */
  override fun processEventsIfPossible() {
    // Fails unless called on the EDT, where the view updaters are told.
    application.assertIsDispatchThread()
    val mapping = WorkspaceModel.getInstance(project).currentSnapshot.getExternalMapping(PROJECT_MODEL_ID_MAPPING_IDENTIFIER)
    // poll returns null on an empty queue, which ends the sequence. An id with no entity yields
    // nothing. An id queued twice before draining fires the update twice.
    generateSequence { pendingRefreshes.poll() }.forEach { id ->
      mapping.getEntities(id).filterIsInstance<ProjectModelEntity>().forEach { entity ->
        ProjectModelViewUpdater.fireUpdate(project) { it.update(entity) }
      }
    }
  }

  override fun dump() = WorkspaceModel.getInstance(project).currentSnapshot.dumpTree()
}

/** One line per entity under the solution: id, name and url, children indented. */
internal fun EntityStorage.dumpTree(): String = buildString {
  val ids = getExternalMapping(PROJECT_MODEL_ID_MAPPING_IDENTIFIER)
  fun dump(entity: ProjectModelEntity, indent: String) {
    appendLine("$indent${ids.getDataByEntity(entity)} ${entity.name} ${entity.url?.url}")
    // Each level adds two spaces: the solution sits at column 0, its children at 2, their children
    // at 4.
    entity.childrenEntities.forEach { dump(it, "$indent  ") }
  }
  // Produces an empty string when the storage has no solution pointer.
  solutionEntity?.let { dump(it, "") }
}

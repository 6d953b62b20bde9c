/*
 * Receives project-model requests from the backend over the protocol and applies them to the IDE
 * workspace model, one at a time on the updater's own scheduler thread. Requests flow through
 * ProtocolListener and dispatchRequest to handlers that resolve backend integer ids to entities
 * through an external mapping. Edits go through the current strategy. While that strategy is the
 * initial one, its initialBuilder is what the prototype sync merges and what the model sync copies
 * over all backend-sourced entities; after that, a live strategy takes over. Dispatch-thread
 * callers can defer work until then with doWhenReady or drain pending requests with
 * syncIfPossible.
 */
package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.util.application
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.model.ProjectModelView
import com.jetbrains.rider.model.RdAddOrUpdateRequest
import com.jetbrains.rider.model.RdProjectModelItemDescriptor
import com.jetbrains.rider.model.RdProjectViewRequest
import com.jetbrains.rider.model.RdRemoveRequest
import com.jetbrains.rider.model.RdSolutionDescriptor
import com.jetbrains.rider.model.RdSyncModelRequest
import com.jetbrains.rider.model.RdSyncPrototypeRequest
import com.jetbrains.rider.model.RdUpdateCookieRequest
import com.jetbrains.rider.model.RdUpdateViewRequest
import com.jetbrains.rider.projectView.ProjectModelStatuses
import com.jetbrains.rider.projectView.ProjectModelViewUpdater
import com.jetbrains.rider.projectView.fus.SolutionLifecycleCollector
import com.jetbrains.rider.projectView.workspace.PROJECT_MODEL_ID_MAPPING_IDENTIFIER
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.RiderEntitySource
import com.jetbrains.rider.projectView.workspace.getId
import com.jetbrains.rider.projectView.workspace.solutionEntity
import com.jetbrains.rider.services.showBackgroundProgress
import com.jetbrains.rider.settings.RdClientDotnetBundle
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
class WorkspaceModelUpdater(private val project: Project, val scope: CoroutineScope): LifetimedService() {
  companion object {
    const val SOLUTION_ENTITY_REF = 0

    fun getInstance(project: Project): WorkspaceModelUpdater = project.getService(WorkspaceModelUpdater::class.java)
  }

  /**
   * Marks entities built from backend requests; both sync paths replace exactly the entities
   * carrying this source.
   */
  object RiderBackendEntitySource: RiderEntitySource

  /**
   * Becomes true only in switchToLiveMode, after the live strategy is installed and the deferred
   * actions have run.
   */
  val isLiveMode = Property<Boolean>(false)
  val isReady get() = strategy.isReady

  private val virtualFileUrlManager = WorkspaceModel.getInstance(project).getVirtualFileUrlManager()
  private val virtualFileRefresher = WorkspaceVirtualFileRefresher.getInstance(project)
  /**
   * Protocol requests are queued here by ProtocolListener, so the handlers below run one after
   * another on this scheduler's thread rather than the dispatch thread.
   */
  private val scheduler = UpdaterScheduler(this)

  /**
   * Starts as the initial strategy and is replaced by a live one in switchToLiveMode; both sync
   * methods return early once it is no longer initial.
   */
  private var strategy: UpdateStrategy = InitialUpdateStrategy()

  @RequiresBackgroundThread
  private fun addOrUpdate(id: Int, parentId: Int?, descriptor: RdProjectModelItemDescriptor) {
    strategy.updateProjectModel { builder ->
      addOrUpdateEntity(parentId, this, descriptor, id, builder)
    }
  }

  /**
   * Walks the subtree depth-first, recomputing each child's URL from its parent's. A child is
   * rewritten only when its URL differs, but recursion goes into every child, because a
   * grandchild's URL depends on its parent's.
   */
  private fun updateChildEntities(builder: MutableEntityStorage, parentEntity: ProjectModelEntity) {
    parentEntity.childrenEntities.forEach { entity ->
      val url = calculateVirtualFileUrl(virtualFileUrlManager, entity.descriptor, parentEntity)
      val alternativeUrls = calculateAlternativeVirtualFileUrls(virtualFileUrlManager, entity.descriptor, url)
      val updatedEntity =
        if (entity.url != url)
          addOrUpdateProjectModelEntity(builder, entity, entity.descriptor, url, alternativeUrls, parentEntity)
        else entity

      updateChildEntities(builder, updatedEntity)
    }
  }

  private fun removeItem(id: Int) {
    application.assertIsNonDispatchThread()
    strategy.updateProjectModel { builder ->
      removeEntityById(id, builder)
    }
  }

  private fun syncPrototype() {
    application.assertIsNonDispatchThread()
    // Each guard returns quietly: nothing is merged if the initializer applies, if the strategy
    // has already gone live, or if no prototype with a solution entity exists yet.
    if (WorkspaceModelInitializer.getInstance(project).isApplicable) return

    val strategy = strategy as? InitialUpdateStrategy ?: return
    val prototype = strategy.initialBuilder ?: return
    val rootEntity = prototype.solutionEntity ?: return

    LOG.info("Sync prototype started...")

    val catchingUpActivity = SolutionLifecycleCollector.workspaceModelPreparePrototypeActivity.started(project)

    try {
      WorkspaceModel.getInstance(project).updateWorkspaceModelFromBackground(project, LOG) { builder ->
        prototype.mergePrototype(this, rootEntity, builder)
      }
      // Views are refreshed on the dispatch thread, and the scheduler thread waits for that before
      // checking the result.
      application.invokeAndWait { project.fireProjectViewUpdates() }
    }
    finally {
      // The activity is closed even when the merge throws, but not once the project is disposed.
      if (!project.isDisposed) {
        catchingUpActivity.finished()
      }
    }

    checkSolutionEntity()

    LOG.info("Sync prototype finished")
  }

  @RequiresBackgroundThread
  private fun syncModel() {
    val strategy = strategy as? InitialUpdateStrategy ?: return
    // Polls every 10 ms, holding the scheduler thread and every request queued behind it until the
    // global flag clears.
    while (WorkspaceGlobalListener.syncProhibited) {
      Thread.sleep(10L)
    }

    LOG.info("Sync started...")

    val catchingUpActivity = SolutionLifecycleCollector.workspaceModelCatchingUpActivity.started(project)

    try {
      showBackgroundProgress(project, RdClientDotnetBundle.message("progress.title.catching.up")) {
        project.applyInitialStrategy(strategy)
      }
      // The wait means requests queued after this one are handled by the live strategy.
      ApplicationManager.getApplication().invokeAndWait { switchToLiveMode(strategy) }
    }
    finally {
      if (!project.isDisposed) {
        catchingUpActivity.finished()
      }
    }

    SolutionLifecycleCollector.logStartupProjectsCount(project)

    checkSolutionEntity()

    LOG.info("Sync finished")
  }

  /**
   * Only logs errors; a missing solution entity or ID does not stop or undo the sync.
   */
  private fun checkSolutionEntity() {
    if (project.isDisposed) return

    val currentModel = WorkspaceModel.getInstance(project)
    val solutionEntity = currentModel.solutionEntity

    if (solutionEntity == null) {
      logger<WorkspaceModel>().error("There is no solution entity after sync")
    }
    else if (solutionEntity.getId(project) == null) {
      logger<WorkspaceModel>().error("There is no ID for the solution entity after sync")
    }
  }

  /**
   * Runs the action now when ready, otherwise defers it to the current strategy; switchToLiveMode
   * later runs the initial strategy's actionsOnReady list.
   */
  fun doWhenReady(action: () -> Unit) {
    application.assertIsDispatchThread()

    if (isReady) action() else strategy.doWhenReady(action)
  }

  /**
   * Pumps the IDE event queue until the scheduler is empty. Handlers such as syncModel block in
   * invokeAndWait, which could not finish while the dispatch thread just waited. Pending strategy
   * events are processed afterwards.
   */
  fun syncIfPossible() = application.assertIsDispatchThread().also {
    while (!scheduler.idle) IdeEventQueue.getInstance().flushQueue()
    strategy.processEventsIfPossible()
  }

  /**
   * Waits for the queue to drain by yielding instead of pumping events, then processes pending
   * events.
   */
  suspend fun syncIfPossibleSuspending() = application.assertIsDispatchThread().also {
    scheduler.flushSuspending()
    strategy.processEventsIfPossible()
  }

  fun dumpCurrentState(): String {
    application.assertIsDispatchThread()

    return strategy.dump()
  }

  /**
   * A parentId that does not match exactly one entity is an error. The URL is derived from the
   * parent, and the entity found for id is created or updated and then mapped to id. Example: if
   * item 7 moves under a parent with a different URL, its own URL changes and its whole subtree is
   * rebound.
   */
  private fun addOrUpdateEntity(parentId: Int?, updater: WorkspaceModelUpdater, descriptor: RdProjectModelItemDescriptor, id: Int, builder: MutableEntityStorage) {
    val mapping = builder.getMutableExternalMapping(PROJECT_MODEL_ID_MAPPING_IDENTIFIER)
    val parentEntity = parentId?.let {
      mapping.getEntities(it).filterIsInstance<ProjectModelEntity>().singleOrNull()
        ?: error("Could not find parent node with id=$it")
    }

    val url = calculateVirtualFileUrl(updater.virtualFileUrlManager, descriptor, parentEntity)
    val alternativeUrls = calculateAlternativeVirtualFileUrls(updater.virtualFileUrlManager, descriptor, url)
    val foundEntity = mapping.getEntities(id).filterIsInstance<ProjectModelEntity>().singleOrNull()
    // A newly created entity never counts as changed, so children are rebound only for an existing
    // entity whose URL moved.
    val isUrlChanged = foundEntity != null && foundEntity.url != url

    val entity = addOrUpdateProjectModelEntity(builder, foundEntity, descriptor, url, alternativeUrls, parentEntity)

    // Re-adding keeps id pointing at the entity returned by the update.
    mapping.addMapping(entity, id)

    if (descriptor is RdSolutionDescriptor)
      addOrUpdateSolutionPointerEntity(builder, entity)

    if (isUrlChanged) {
      LOG.info("Rebind children urls for ${entity.name}...")

      updater.updateChildEntities(builder, entity)
    }

    updater.virtualFileRefresher.register(entity)
  }

  /**
   * The receiver is the prototype storage. If the target has no solution entity, its
   * backend-sourced entities are replaced wholesale by the prototype's; otherwise the initializer
   * merges the prototype under the existing root.
   */
  private fun MutableEntityStorage.mergePrototype(prototypeUpdater: WorkspaceModelUpdater, prototype: ProjectModelEntity, builder: MutableEntityStorage) {
    measureTimeExclusively(LOG, "WorkspaceModel.SyncPrototype") {
      val rootEntity = builder.solutionEntity
      if (rootEntity == null)
        builder.replaceBySource({ it is RiderBackendEntitySource }, this)
      else
        WorkspaceModelInitializer.getInstance(prototypeUpdater.project).merge(this, prototype, builder, rootEntity)
    }
  }

  /**
   * Runs on the dispatch thread through invokeAndWait. The live strategy is installed before the
   * deferred actions run, and isLiveMode and the global listeners come last. Here strategy is the
   * parameter, the old initial one, so actionsOnReady comes from it; each failing action is logged
   * without stopping the rest.
   */
  private fun switchToLiveMode(strategy: InitialUpdateStrategy) {
    if (project.isDisposed) return

    ProjectModelStatuses.getInstance(project).afterProjectModelUpdate()
    ProjectModelViewUpdater.fireUpdate(project) { it.updateAll() }
    this.strategy = LiveUpdateStrategy(project, scope)
    strategy.actionsOnReady.forEach { action ->
      try {
        action()
      }
      catch (e: Throwable) {
        LOG.error(e)
      }
    }
    isLiveMode.set(true)

    WorkspaceGlobalListener.fireEvents {
      it.syncModelReady(project)
    }
  }

  /**
   * For each session it routes the model's requests onto the project's updater scheduler for as
   * long as the extension lifetime lasts.
   */
  class ProtocolListener: SolutionExtListener<ProjectModelView> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: ProjectModelView) {
      WorkspaceModelUpdater.getInstance(session.project).let { updater ->
        model.request.adviseOn(lifetime, updater.scheduler) { dispatchRequest(updater, it) }
      }
    }

    /**
     * Request types not listed here are ignored.
     */
    private fun dispatchRequest(updater: WorkspaceModelUpdater, request: RdProjectViewRequest) = when (request) {
      is RdAddOrUpdateRequest -> updater.addOrUpdate(request.item.id, request.item.parentId, request.item.descriptor)
      is RdRemoveRequest -> updater.removeItem(request.itemId)
      is RdUpdateViewRequest -> updater.strategy.refresh(request.itemId)
      is RdUpdateCookieRequest -> updater.strategy.updateCookie(request.cookie)
      is RdSyncPrototypeRequest -> updater.syncPrototype()
      is RdSyncModelRequest -> updater.syncModel()
      else -> {}
    }
  }
}

private fun removeEntityById(id: Int, builder: MutableEntityStorage) {
  // Removes every entity mapped to id; an unknown id removes nothing.
  builder.getExternalMapping(PROJECT_MODEL_ID_MAPPING_IDENTIFIER).getEntities(id).forEach { builder.removeEntity(it) }
}

private fun Project.fireProjectViewUpdates() {
  if (isDisposed) return

  ProjectModelViewUpdater.fireUpdate(this) { it.updateAll() }
  // On a cold start, the views also get their first-time preparation after the full update.
  if (WorkspaceModelInitializer.getInstance(this).isColdStart) {
    ProjectModelViewUpdater.fireUpdate(this) { it.prepareFirstTime() }
  }
}

private fun MutableEntityStorage.syncFullModel(strategy: InitialUpdateStrategy) {
  measureTimeExclusively(LOG, "WorkspaceModel.SyncFull") {
    // Needs the initial builder to exist; entities from other sources are left untouched.
    replaceBySource({ it is WorkspaceModelUpdater.RiderBackendEntitySource }, strategy.initialBuilder!!)
  }
}

private fun Project.applyInitialStrategy(strategy: InitialUpdateStrategy) {
  val workspace = WorkspaceModel.getInstance(this)
  // The current frontend solution entity is validated against the initial builder's before the
  // replacement.
  WorkspaceModelInitializer.getInstance(this).validateFrontendWorkspaceModel(workspace.solutionEntity, strategy.initialBuilder!!.solutionEntity)
  workspace.updateWorkspaceModelFromBackground(this, LOG) { builder ->
    builder.syncFullModel(strategy)
  }
}

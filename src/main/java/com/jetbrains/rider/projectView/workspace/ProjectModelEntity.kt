/*
 * Defines the workspace entities of the project model. There is one entity per item, holding its
 * descriptor, url, alternative urls and parent, plus a pointer entity that marks which item is the
 * solution. Backend item ids live not on the entity but in an external mapping that getId reads
 * from the current snapshot. Children are not stored either: they are found by scanning the
 * entity's storage for entities whose parent is this one.
 */
package com.jetbrains.rider.projectView.workspace

import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.ExternalMappingKey
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rider.model.RdProjectModelItemDescriptor

/** Maps each project-model entity to the backend's item id. */
val PROJECT_MODEL_ID_MAPPING_IDENTIFIER = ExternalMappingKey<Int>("rider.project.model.id")

interface RiderEntitySource : EntitySource

/** A project-model item in the storage that holds it; its children are the entities of that storage under it. */
class ProjectModelEntity internal constructor(
  private val storage: EntityStorage,
  override val entitySource: EntitySource,
  var descriptor: RdProjectModelItemDescriptor,
  var url: VirtualFileUrl?,
  var alternativeUrls: List<VirtualFileUrl>,
  override var parentEntity: ProjectModelEntity?
) : WorkspaceEntity {
  val name: String get() = descriptor.name

  /**
   * Scans every project-model entity on each call and matches the parent by identity, so the cost
   * grows with the storage size.
   */
  val childrenEntities: List<ProjectModelEntity>
    get() = storage.entities(ProjectModelEntity::class.java).filter { it.parentEntity === this }.toList()

  /**
   * The copy is bound to the target storage, so its children are looked up there.
   */
  override fun copyTo(storage: MutableEntityStorage, parent: WorkspaceEntity?) =
    ProjectModelEntity(storage, entitySource, descriptor, url, alternativeUrls, parent as ProjectModelEntity?)
}

/** The single pointer to the solution entity; removed with it. */
class SolutionPointerEntity internal constructor(override val entitySource: EntitySource, val solution: ProjectModelEntity) : WorkspaceEntity {
  override val parentEntity get() = solution

  override fun copyTo(storage: MutableEntityStorage, parent: WorkspaceEntity?) = SolutionPointerEntity(entitySource, parent as ProjectModelEntity)
}

fun ProjectModelEntity.getId(project: Project): Int? =
  WorkspaceModel.getInstance(project).currentSnapshot.getExternalMapping(PROJECT_MODEL_ID_MAPPING_IDENTIFIER).getDataByEntity(this)

/**
 * If several pointers exist, only the first is used; the result is null when there is none.
 */
val EntityStorage.solutionEntity: ProjectModelEntity?
  get() = entities(SolutionPointerEntity::class.java).firstOrNull()?.solution

val WorkspaceModel.solutionEntity: ProjectModelEntity? get() = currentSnapshot.solutionEntity

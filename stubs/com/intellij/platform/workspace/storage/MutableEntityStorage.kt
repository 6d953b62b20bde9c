// Stand-in for the IDE host's workspace-model storage: entities with sources and parents, external id mappings, removal and replace-by-source.
package com.intellij.platform.workspace.storage

import java.util.IdentityHashMap

interface EntitySource

interface WorkspaceEntity {
  val entitySource: EntitySource

  /** Stand-in only: the entity this one hangs under; removing the parent removes it too. */
  val parentEntity: WorkspaceEntity? get() = null

  /** Stand-in only: a copy of this entity for [storage], under [parent]. */
  fun copyTo(storage: MutableEntityStorage, parent: WorkspaceEntity?): WorkspaceEntity
}

class ExternalMappingKey<T>(val name: String)

interface ExternalEntityMapping<T> {
  fun getEntities(data: T): List<WorkspaceEntity>
  fun getDataByEntity(entity: WorkspaceEntity): T?
}

interface MutableExternalEntityMapping<T> : ExternalEntityMapping<T> {
  fun addMapping(entity: WorkspaceEntity, data: T)
}

interface EntityStorage {
  fun <T : WorkspaceEntity> entities(entityClass: Class<T>): Sequence<T>
  fun <T> getExternalMapping(key: ExternalMappingKey<T>): ExternalEntityMapping<T>
}

class MutableEntityStorage private constructor() : EntityStorage {
  private val entities = LinkedHashSet<WorkspaceEntity>()
  private val mappings = LinkedHashMap<ExternalMappingKey<*>, IdentityHashMap<WorkspaceEntity, Any?>>()

  override fun <T : WorkspaceEntity> entities(entityClass: Class<T>): Sequence<T> =
    synchronized(this) { entities.filterIsInstance(entityClass) }.asSequence()

  fun <T : WorkspaceEntity> addEntity(entity: T): T = entity.also { synchronized(this) { entities.add(it) } }

  /** Removes [entity], the entities under it and their mappings. */
  fun removeEntity(entity: WorkspaceEntity): Boolean = synchronized(this) {
    if (!entities.remove(entity)) return false
    mappings.values.forEach { it.remove(entity) }
    entities.filter { it.parentEntity === entity }.forEach { removeEntity(it) }
    true
  }

  override fun <T> getExternalMapping(key: ExternalMappingKey<T>): ExternalEntityMapping<T> = getMutableExternalMapping(key)

  @Suppress("UNCHECKED_CAST")
  fun <T> getMutableExternalMapping(key: ExternalMappingKey<T>): MutableExternalEntityMapping<T> = object : MutableExternalEntityMapping<T> {
    private val map get() = mappings.getOrPut(key) { IdentityHashMap() }
    override fun getEntities(data: T) = synchronized(this@MutableEntityStorage) { map.filterValues { it == data }.keys.toList() }
    override fun getDataByEntity(entity: WorkspaceEntity) = synchronized(this@MutableEntityStorage) { map[entity] as T? }
    override fun addMapping(entity: WorkspaceEntity, data: T) = synchronized(this@MutableEntityStorage) { map[entity] = data }
  }

  /** Removes the entities whose source matches, then copies in the matching ones of [replaceWith], with their mappings. */
  fun replaceBySource(sourceFilter: (EntitySource) -> Boolean, replaceWith: EntityStorage) = synchronized(this) {
    entities.filter { sourceFilter(it.entitySource) }.forEach { removeEntity(it) }
    val copies = IdentityHashMap<WorkspaceEntity, WorkspaceEntity>()
    fun copy(entity: WorkspaceEntity): WorkspaceEntity = copies[entity] ?: entity.parentEntity
      .let { if (it != null && sourceFilter(it.entitySource)) copy(it) else it }
      .let { addEntity(entity.copyTo(this, it)) }.also { copies[entity] = it }
    replaceWith.entities(WorkspaceEntity::class.java).filter { sourceFilter(it.entitySource) }.forEach { copy(it) }
    (replaceWith as MutableEntityStorage).mappings.forEach { (key, map) ->
      map.forEach { (entity, data) -> copies[entity]?.let { mappings.getOrPut(key) { IdentityHashMap() }[it] = data } }
    }
  }

  companion object {
    fun create() = MutableEntityStorage()
  }
}

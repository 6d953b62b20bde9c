package com.jetbrains.rider.spellChecker

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.spellchecker.SpellCheckerManager
import com.jetbrains.rider.model.SpellCheckerModel

/** Tells the backend when the frontend's spell checker changes. */
class SpellCheckerHost {
  companion object {
    fun getInstance(project: Project): SpellCheckerHost = project.service()
  }

  /** Fires engineUpdated on the protocol's scheduler, queued there when called from another thread. */
  fun fireEngineUpdated(model: SpellCheckerModel) {
    val scheduler = model.engineUpdated.scheduler
    // isActive means the caller is already on this scheduler, so fire at once. Otherwise queue the
    // fire onto it.
    if (scheduler.isActive) model.engineUpdated.fire(Unit) else scheduler.queue { model.engineUpdated.fire(Unit) }
  }

  /** Loads the custom dictionaries not loaded yet, and tells the backend if any was. */
  fun updateCustomDictionaries(manager: SpellCheckerManager, model: SpellCheckerModel, paths: Set<String>) {
    // filterNot runs before onEach, so only paths not yet loaded are loaded, and loaded holds
    // exactly those.
    val loaded = paths.filterNot { manager.isDictionaryLoad(it) }.onEach { manager.loadDictionary(it) }
    // With empty paths, or with every path already loaded, nothing is fired.
    if (loaded.isNotEmpty()) fireEngineUpdated(model)
  }
}

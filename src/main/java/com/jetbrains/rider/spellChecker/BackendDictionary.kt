/*
 * Mirrors a backend dictionary's words in a local set fed by add/remove notifications while the
 * lifetime lasts; edits go to the backend collection and fire engineUpdated. When the lifetime
 * ends the dictionary removes itself from the manager's spell checker.
 */
package com.jetbrains.rider.spellChecker

import com.intellij.spellchecker.SpellCheckerManager
import com.intellij.spellchecker.dictionary.EditableDictionary
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rider.model.RdDictionary
import java.util.concurrent.ConcurrentHashMap

/** The frontend's view of a backend dictionary, following its words while the lifetime lasts; changes go to the backend. */
class BackendDictionary(
  override val name: String,
  private val dict: RdDictionary,
  private val engineUpdated: IAsyncSignal<Unit>,
  manager: SpellCheckerManager,
  lifetime: Lifetime
) : EditableDictionary {
  /**
   * Written only by the notifications in init; addToDictionary and removeFromDictionary never
   * touch it directly.
   */
  private val backendWords = ConcurrentHashMap.newKeySet<String>()
  override val words: Set<String> get() = backendWords

  init {
    dict.words.adviseAddRemove(lifetime) { addRemove, word ->
      if (addRemove == AddRemove.Add) backendWords.add(word) else backendWords.remove(word)
    }
    // If the manager has no spell checker at that point, nothing is removed.
    lifetime.onTermination { manager.spellChecker?.removeDictionary(this) }
  }

  override fun contains(word: String) = word in backendWords

  override fun addToDictionary(word: String) {
    dict.words.add(word)
    engineUpdated.fire(Unit)
  }

  override fun removeFromDictionary(word: String) {
    dict.words.remove(word)
    engineUpdated.fire(Unit)
  }
}

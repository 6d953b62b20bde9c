// Stand-in for the IDE host's spell checker manager of a project: its engine, with the application, project and user dictionaries.
package com.intellij.spellchecker

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.spellchecker.engine.SpellCheckerEngine
import com.intellij.spellchecker.state.AppDictionaryState
import com.intellij.spellchecker.state.DictionaryState
import com.intellij.spellchecker.state.DictionaryStateListener
import com.intellij.spellchecker.state.ProjectDictionaryState

class SpellCheckerManager(project: Project) {
  private val userDictionary = DictionaryState("user")

  /** Settable for a stand-in test only, which takes the engine away. */
  var spellChecker: SpellCheckerEngine? = SpellCheckerEngine().apply {
    addModifiableDictionary(AppDictionaryState.getInstance().dictionary)
    addModifiableDictionary(project.service<ProjectDictionaryState>().dictionary)
    addModifiableDictionary(userDictionary.dictionary)
  }

  fun hasProblem(word: String) = !spellChecker!!.isCorrect(word)

  fun getSuggestions(word: String) = spellChecker!!.getSuggestions(word)

  fun isDictionaryLoad(path: String) = spellChecker!!.isDictionaryLoad(path)

  fun loadDictionary(path: String) = spellChecker!!.loadDictionary(path)

  fun acceptWordAsCorrect(word: String) = userDictionary.addWord(word)

  fun addUserDictionaryChangedListener(listener: DictionaryStateListener, parentDisposable: Disposable) =
    userDictionary.addListener(listener, parentDisposable)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SpellCheckerManager = project.service()
  }
}

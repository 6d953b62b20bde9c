// Stand-in for the IDE host's dictionary states: a dictionary that tells its listeners of each change.
package com.intellij.spellchecker.state

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.spellchecker.dictionary.EditableDictionary
import com.intellij.spellchecker.dictionary.UserDictionary
import java.util.concurrent.CopyOnWriteArrayList

fun interface DictionaryStateListener {
  fun dictChanged(dictionary: EditableDictionary)
}

open class DictionaryState(name: String) {
  val dictionary = UserDictionary(name)
  private val listeners = CopyOnWriteArrayList<DictionaryStateListener>()

  fun addListener(listener: DictionaryStateListener, parentDisposable: Disposable) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  fun addWord(word: String) {
    dictionary.addToDictionary(word)
    listeners.forEach { it.dictChanged(dictionary) }
  }
}

// Stand-in for the IDE host's application dictionary state: one per application.
package com.intellij.spellchecker.state

import com.intellij.openapi.Disposable

class AppDictionaryState private constructor() : DictionaryState("application") {
  fun addAppDictListener(listener: DictionaryStateListener, parentDisposable: Disposable) = addListener(listener, parentDisposable)

  companion object {
    private val instance = AppDictionaryState()

    @JvmStatic
    fun getInstance() = instance
  }
}

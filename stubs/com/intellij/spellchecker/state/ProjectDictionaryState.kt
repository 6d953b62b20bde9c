// Stand-in for the IDE host's project dictionary state: a project service.
package com.intellij.spellchecker.state

import com.intellij.openapi.Disposable

class ProjectDictionaryState : DictionaryState("project") {
  fun addProjectDictListener(listener: DictionaryStateListener, parentDisposable: Disposable) = addListener(listener, parentDisposable)
}

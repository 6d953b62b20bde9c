// Stand-in for the IDE host's project dictionary state: a project service.
package com.intellij.spellchecker.state

class ProjectDictionaryState : DictionaryState("project") {
  fun addProjectDictListener(listener: DictionaryStateListener) = addListener(listener, null)
}

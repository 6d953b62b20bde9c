// Stand-in for the IDE host's spell checker settings of a project.
package com.intellij.spellchecker.settings

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class SpellCheckerSettings {
  var customDictionariesPaths: List<String> = emptyList()

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SpellCheckerSettings = project.service()
  }
}

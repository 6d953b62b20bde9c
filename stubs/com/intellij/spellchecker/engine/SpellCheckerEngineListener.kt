// Stand-in for the IDE host's spell checker engine listener: told on the message bus when the speller is (re)initialized.
package com.intellij.spellchecker.engine

import com.intellij.util.messages.Topic

fun interface SpellCheckerEngineListener {
  fun onSpellerInitialized()

  companion object {
    @JvmField
    val TOPIC = Topic("spell checker engine", SpellCheckerEngineListener::class.java)
  }
}

// Stand-in for the IDE host's spell checker dictionaries: named word sets that can change.
package com.intellij.spellchecker.dictionary

import java.util.concurrent.ConcurrentHashMap

interface EditableDictionary {
  val name: String
  val words: Set<String>
  fun contains(word: String): Boolean?
  fun addToDictionary(word: String)
  fun removeFromDictionary(word: String)
}

/** A dictionary held in memory. */
class UserDictionary(override val name: String) : EditableDictionary {
  override val words: MutableSet<String> = ConcurrentHashMap.newKeySet()
  override fun contains(word: String) = word in words
  override fun addToDictionary(word: String) {
    words.add(word)
  }
  override fun removeFromDictionary(word: String) {
    words.remove(word)
  }
}

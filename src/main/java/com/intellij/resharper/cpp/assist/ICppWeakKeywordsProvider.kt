package com.intellij.resharper.cpp.assist

/** Tells which words are keywords in the dialect being edited. */
interface ICppWeakKeywordsProvider {
  /**
   * Gets the exact text of one identifier token; true means it is not a plain identifier.
   */
  fun isKeyword(text: String): Boolean
}

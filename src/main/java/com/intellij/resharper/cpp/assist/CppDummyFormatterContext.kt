package com.intellij.resharper.cpp.assist

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.resharper.cpp.lexer.CachingLexer

/**
 * What the dummy formatter works on: the editor, the lexer over its text, the dialect's keywords, the formatter
 * settings and the indents already known for some lines.
 */
class CppDummyFormatterContext(val editor: Editor,
                               val cachingLexer: CachingLexer,
                               val keywordsProvider: ICppWeakKeywordsProvider = CppWeakKeywords,
                               val formatterSettings: Any? = null,
                               private val knownLineIndents: Map<Int, String> = emptyMap()) {
  val document: Document get() = editor.document

  /**
   * Null when this line's indent is not among the known ones.
   */
  fun tryGetLineIndent(line: Int): String? = knownLineIndents[line]

  /**
   * Moves the lexer passed in, not this context's cachingLexer.
   */
  fun skipParensBack(lexer: CachingLexer) = CppTypingAssistUtil.skipParensBack(lexer)
}

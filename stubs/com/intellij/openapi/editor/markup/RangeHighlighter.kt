// Stand-in for the IDE host's range highlighter: a highlighted range of a document, with user data.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolder

interface RangeHighlighter : UserDataHolder {
  val startOffset: Int
  val endOffset: Int
  val textRange: TextRange get() = TextRange(startOffset, endOffset)
}

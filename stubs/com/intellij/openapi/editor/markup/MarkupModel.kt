// Stand-in for the IDE host's markup model: the highlighters of a document.
package com.intellij.openapi.editor.markup

import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.RangeHighlighterImpl
import java.util.concurrent.CopyOnWriteArrayList

class MarkupModel {
  private val highlighters = CopyOnWriteArrayList<RangeHighlighterEx>()

  val allHighlighters: Array<RangeHighlighter> get() = highlighters.toTypedArray<RangeHighlighter>()

  // Stand-in only: the host's add also takes a layer, text attributes and a target area.
  fun addRangeHighlighter(startOffset: Int, endOffset: Int): RangeHighlighterEx = RangeHighlighterImpl(startOffset, endOffset).also { highlighters += it }

  fun removeHighlighter(highlighter: RangeHighlighter) {
    highlighters.remove(highlighter)
  }
}

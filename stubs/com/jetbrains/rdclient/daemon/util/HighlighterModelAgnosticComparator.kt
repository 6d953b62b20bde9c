// Stand-in for the IDE host's comparison of a protocol highlighter model with a highlighter, whatever the model's type: same range.
package com.jetbrains.rdclient.daemon.util

import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rd.ide.model.HighlighterModel

object HighlighterModelAgnosticComparator {
  fun compare(model: HighlighterModel, highlighter: RangeHighlighter) = model.start == highlighter.startOffset && model.end == highlighter.endOffset
}

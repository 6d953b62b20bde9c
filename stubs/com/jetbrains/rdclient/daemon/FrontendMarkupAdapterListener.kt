// Stand-in for the IDE host's listener to the highlighters the frontend adds to an editor's markup.
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.editor.ex.RangeHighlighterEx

interface FrontendMarkupAdapterListener {
  fun afterAdded(highlighter: RangeHighlighterEx) {}

  fun afterRemoved(highlighter: RangeHighlighterEx) {}

  fun afterBulkAdd(highlighters: List<RangeHighlighterEx>) {}
}

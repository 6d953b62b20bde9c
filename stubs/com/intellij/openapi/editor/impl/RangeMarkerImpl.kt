// Stand-in for the IDE host's range markers and highlighters: fixed ranges with user data (offsets do not follow edits here).
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.util.UserDataHolderBase

open class RangeMarkerImpl : UserDataHolderBase() {
  var isStickingToRight = false
}

class RangeHighlighterImpl(override val startOffset: Int, override val endOffset: Int) : RangeMarkerImpl(), RangeHighlighterEx

// Stand-in for the IDE host's extended range highlighter.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.markup.RangeHighlighter

interface RangeHighlighterEx : RangeHighlighter

/*
 * Converts virtual formatting highlighter models from the protocol into editor range highlighters
 * and back. accept picks the model type, and initialize stores the model's formatting data on a
 * new highlighter. compare decides whether an existing highlighter still matches a model, and move
 * copies a model to new offsets.
 */
package com.jetbrains.rider.editors.virtualFormat

import com.intellij.openapi.editor.impl.RangeMarkerImpl
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rd.ide.model.VirtualFormattingHighlighterModel
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.util.HighlighterModelAgnosticComparator

class RiderVirtualFormatterSupport: IProtocolHighlighterModelHandler {
  override fun accept(model: HighlighterModel): Boolean {
    return model is VirtualFormattingHighlighterModel
  }

  /**
   * Must only receive models for which accept returned true. Any other model throws
   * IllegalArgumentException, and the highlighter is left unchanged.
   */
  override fun initialize(model: HighlighterModel, highlighter: RangeHighlighter) {
    val virtualFormattingHighlighterModel = model as? VirtualFormattingHighlighterModel ?: throw IllegalArgumentException(
      "Should be the same model type as indicated by accept!")
    (highlighter as RangeMarkerImpl).isStickingToRight = false
    // The info keeps the id, alignment base offset, relative spaces, line start offset and end.
    // compare later checks these against a model through doesModelRepresentInfo.
    highlighter.setVirtualFormattingInfo(VirtualFormattingInfo(virtualFormattingHighlighterModel.id,
                                                               virtualFormattingHighlighterModel.alignmentBaseOffset,
                                                               virtualFormattingHighlighterModel.relativeSpaces,
                                                               virtualFormattingHighlighterModel.lineStartOffset,
                                                               virtualFormattingHighlighterModel.end))
  }

  /**
   * Returns false for other model types and for highlighters that carry no virtual formatting
   * info. Otherwise, both the generic highlighter comparison and the formatting fields must match.
   */
  override fun compare(model: HighlighterModel, highlighter: RangeHighlighter): Boolean {
    val virtualFormattingHighlighterModel = model as? VirtualFormattingHighlighterModel ?: return false
    val info = highlighter.getVirtualFormattingInfo() ?: return false
    return HighlighterModelAgnosticComparator.compare(model, highlighter) && doesModelRepresentInfo(virtualFormattingHighlighterModel, info)
  }

  /**
   * Copies every field unchanged except the last two constructor arguments, which become
   * startOffset and endOffset. For example, a model moved with (12, 16) keeps its id, alignment
   * data and layer but now spans 12 to 16. The unchecked cast throws ClassCastException for any
   * other model type.
   */
  override fun move(startOffset: Int, endOffset: Int, model: HighlighterModel): HighlighterModel? {
    val virtualFormattingHighlighterModel = model as VirtualFormattingHighlighterModel
    return VirtualFormattingHighlighterModel(virtualFormattingHighlighterModel.alignmentBaseOffset,
                                             virtualFormattingHighlighterModel.relativeSpaces,
                                             virtualFormattingHighlighterModel.lineStartOffset,
                                             virtualFormattingHighlighterModel.layer, virtualFormattingHighlighterModel.isExactRange,
                                             virtualFormattingHighlighterModel.documentVersion,
                                             virtualFormattingHighlighterModel.isGreedyToLeft,
                                             virtualFormattingHighlighterModel.isGreedyToRight,
                                             virtualFormattingHighlighterModel.isThinErrorStripeMark,
                                             virtualFormattingHighlighterModel.textToHighlight,
                                             virtualFormattingHighlighterModel.textAttributesKey,
                                             virtualFormattingHighlighterModel.id,
                                             virtualFormattingHighlighterModel.properties,
                                             startOffset,
                                             endOffset)
  }
}

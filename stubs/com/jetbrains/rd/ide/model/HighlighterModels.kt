// Stand-in for the IDE host's protocol model of highlighters: the markup model of a document and the highlighter models it carries.
package com.jetbrains.rd.ide.model

/**
 * This stub's markup model has no members, unlike the framework's generated markup model, which
 * carries the document's highlighters.
 */
class RdMarkupModel

open class HighlighterModel(
  val layer: Int,
  val isExactRange: Boolean,
  val documentVersion: Any?,
  val isGreedyToLeft: Boolean,
  val isGreedyToRight: Boolean,
  val isThinErrorStripeMark: Boolean,
  val textToHighlight: String?,
  val textAttributesKey: String?,
  val id: Long,
  val properties: Any?,
  val start: Int,
  val end: Int
)

class VirtualFormattingHighlighterModel(
  val alignmentBaseOffset: Int,
  val relativeSpaces: Int,
  val lineStartOffset: Int,
  layer: Int,
  isExactRange: Boolean,
  documentVersion: Any?,
  isGreedyToLeft: Boolean,
  isGreedyToRight: Boolean,
  isThinErrorStripeMark: Boolean,
  textToHighlight: String?,
  textAttributesKey: String?,
  id: Long,
  properties: Any?,
  start: Int,
  end: Int
) : HighlighterModel(layer, isExactRange, documentVersion, isGreedyToLeft, isGreedyToRight, isThinErrorStripeMark, textToHighlight,
                     textAttributesKey, id, properties, start, end)

class InlineDocHighlighterModel(
  layer: Int,
  isExactRange: Boolean,
  documentVersion: Any?,
  isGreedyToLeft: Boolean,
  isGreedyToRight: Boolean,
  isThinErrorStripeMark: Boolean,
  textToHighlight: String?,
  textAttributesKey: String?,
  id: Long,
  properties: Any?,
  start: Int,
  end: Int
) : HighlighterModel(layer, isExactRange, documentVersion, isGreedyToLeft, isGreedyToRight, isThinErrorStripeMark, textToHighlight,
                     textAttributesKey, id, properties, start, end)

package com.jetbrains.rider.editors.virtualFormat

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.rd.util.userData
import com.intellij.openapi.util.Key
import com.jetbrains.rd.ide.model.VirtualFormattingHighlighterModel

internal val LOG: Logger = logger<RiderVirtualFormatterModelAdapter>()

/** What a virtual-formatting highlighter model says, kept on the highlighter made from it. */
data class VirtualFormattingInfo(val id: Long, val alignmentBaseOffset: Int, val relativeSpaces: Int, val lineStartOffset: Int, val end: Int)

private val VIRTUAL_FORMATTING_INFO = Key.create<VirtualFormattingInfo>("rider.virtual.formatting.info")
private val VIRTUAL_FORMATTING_ENABLED = Key.create<Boolean>("rider.virtual.formatting.enabled")
private val APPLIED_VIRTUAL_FORMATTING = Key.create<VirtualFormattingApplicationStrategy>("rider.virtual.formatting.applied")

fun RangeHighlighter.setVirtualFormattingInfo(info: VirtualFormattingInfo) = putUserData(VIRTUAL_FORMATTING_INFO, info)

fun RangeHighlighter.getVirtualFormattingInfo(): VirtualFormattingInfo? = getUserData(VIRTUAL_FORMATTING_INFO)

fun doesModelRepresentInfo(model: VirtualFormattingHighlighterModel, info: VirtualFormattingInfo): Boolean =
  info == VirtualFormattingInfo(model.id, model.alignmentBaseOffset, model.relativeSpaces, model.lineStartOffset, model.end)

/** Whether virtual formatting is switched on for the editor; null while unknown. */
var Editor.riderVirtualFormattingEnabled: Boolean? by userData(VIRTUAL_FORMATTING_ENABLED)

/**
 * Null means the setting is not known yet; it is not the same as false.
 */
fun isRiderVirtualFormattingEnabled(editor: Editor): Boolean? = editor.riderVirtualFormattingEnabled

/** The text at [offset], on the line starting at [lineStartOffset], shows indented to the column of [alignmentBaseOffset] plus [relativeSpaces]. */
data class VirtualFormattingRegion(val offset: Int, val alignmentBaseOffset: Int, val relativeSpaces: Int, val lineStartOffset: Int)

class VirtualFormattingApplicationStrategy(val regions: List<VirtualFormattingRegion>) {
  fun isEmpty(): Boolean = regions.isEmpty()
}

object RiderVirtualFormatting {
  /**
   * The regions of the document's virtual-formatting highlighters whose indent is not real text yet.
   * Runs under a read action.
   */
  fun calculateNonMaterializedVirtualFormattingRegions(editor: EditorImpl): VirtualFormattingApplicationStrategy {
    val text = editor.document.immutableCharSequence
    // The true flag creates the document markup model if missing. Highlighters without a
    // VirtualFormattingInfo are skipped.
    val regions = DocumentMarkupModel.forDocument(editor.document, editor.project, true).allHighlighters.mapNotNull { highlighter ->
      val info = highlighter.getVirtualFormattingInfo() ?: return@mapNotNull null
      // A region starts at its highlighter's start offset and takes the rest from the stored info.
      VirtualFormattingRegion(highlighter.startOffset, info.alignmentBaseOffset, info.relativeSpaces, info.lineStartOffset)
        .takeUnless { it.isMaterialized(text) }
    }
    return VirtualFormattingApplicationStrategy(regions)
  }

  /** True when the line already holds, as whitespace, the indent the region asks for. */
  private fun VirtualFormattingRegion.isMaterialized(text: CharSequence): Boolean {
    // The target column is the base's column plus relativeSpaces. For example, a newline at 9 and
    // a base at 14 give column 4, plus 2 spaces gives 6. With no newline before, lastIndexOf gives
    // -1 and the line starts at 0.
    val column = alignmentBaseOffset - (text.lastIndexOf('\n', alignmentBaseOffset - 1) + 1) + relativeSpaces
    // Materialized only when offset sits exactly at that column past lineStartOffset and all text
    // between is whitespace. Each character, tabs included, counts as one column.
    return offset - lineStartOffset == column && text.subSequence(lineStartOffset, offset).isBlank()
  }
}

/** Shows virtual formatting in editors; an application service used on the EDT under write-intent. */
class RiderVirtualFormattingService {
  /**
   * A later call replaces the strategy stored on the editor.
   */
  fun applyVirtualFormattingToEditor(editor: EditorImpl, strategy: VirtualFormattingApplicationStrategy) =
    editor.putUserData(APPLIED_VIRTUAL_FORMATTING, strategy)

  /**
   * Storing null removes the key, so getAppliedVirtualFormatting returns null afterwards.
   */
  fun dropAllVirtualFormatting(editor: EditorImpl) = editor.putUserData(APPLIED_VIRTUAL_FORMATTING, null)

  /** The strategy shown in [editor], or null when it shows no virtual formatting. */
  fun getAppliedVirtualFormatting(editor: Editor): VirtualFormattingApplicationStrategy? = editor.getUserData(APPLIED_VIRTUAL_FORMATTING)

  companion object {
    // One instance is created eagerly and shared. getInstance never makes another.
    private val instance = RiderVirtualFormattingService()

    fun getInstance(): RiderVirtualFormattingService = instance
  }
}

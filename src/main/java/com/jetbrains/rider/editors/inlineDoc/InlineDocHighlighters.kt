package com.jetbrains.rider.editors.inlineDoc

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

internal val LOG: Logger = logger<RiderInlineDocModelAdapter>()

/** Carried by a backend inline-doc highlighter; dirty once the highlighter is removed. */
class InlineDocInfo {
    // Volatile, so a flag set on one thread is seen by readers on other threads without locking.
    @Volatile
    var dirty: Boolean = false
}

/** Highlighters found while the document had [stamp]. */
private class StampedHighlighters(val stamp: Long, highlighters: List<RangeHighlighterEx>) : List<RangeHighlighterEx> by highlighters

private val INLINE_DOC_INFO = Key.create<InlineDocInfo>("rider.inline.doc.info")
private val INLINE_DOC_HIGHLIGHTERS = Key.create<StampedHighlighters>("rider.inline.doc.highlighters")

fun getInlineDocInfo(highlighter: RangeHighlighter): InlineDocInfo? = highlighter.getUserData(INLINE_DOC_INFO)

fun setInlineDocInfo(highlighter: RangeHighlighter, info: InlineDocInfo) = highlighter.putUserData(INLINE_DOC_INFO, info)

/** The cached inline-doc highlighters of [document], while its text is unchanged and none of them is dirty. */
fun getInlineDocHighlighters(document: Document): List<RangeHighlighterEx>? =
    document.getUserData(INLINE_DOC_HIGHLIGHTERS)?.takeIf { cached ->
        cached.stamp == document.modificationStamp && cached.none { getInlineDocInfo(it)?.dirty == true }
    }

fun setInlineDocHighlighters(document: Document, value: List<RangeHighlighterEx>) =
    document.putUserData(INLINE_DOC_HIGHLIGHTERS, value as? StampedHighlighters ?: StampedHighlighters(document.modificationStamp, value))

/** The document's highlighters with an inline-doc info that is not dirty, stamped with the document's modification stamp. */
fun recalcStampedInlineDocHighlighters(document: Document, project: Project): List<RangeHighlighterEx> {
    // The stamp is read before collecting, so an edit during collection leaves the result stale,
    // never wrongly fresh.
    val stamp = document.modificationStamp
    val highlighters = DocumentMarkupModel.forDocument(document, project, true).allHighlighters
        .filterIsInstance<RangeHighlighterEx>()
        .filter { getInlineDocInfo(it)?.dirty == false }
    return StampedHighlighters(stamp, highlighters)
}

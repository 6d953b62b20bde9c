/*
 * Plugs inline-doc highlighters into the protocol markup model. For each protocol markup model,
 * the support registers a listener aggregator that gives each editor of the document an adapter.
 * It also returns a handler that tags inline-doc highlighters with an InlineDocInfo, matches them
 * against protocol models, and rebuilds models at new offsets.
 */
package com.jetbrains.rider.editors.inlineDoc

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rd.ide.model.InlineDocHighlighterModel
import com.jetbrains.rd.ide.model.RdMarkupModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.FrontendMarkupAdapterListener
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelSupport
import com.jetbrains.rdclient.daemon.highlighters.MarkupListenerAggregator
import com.jetbrains.rdclient.daemon.highlighters.MarkupListenerManager
import com.jetbrains.rdclient.daemon.util.HighlighterModelAgnosticComparator

/** Registers the inline-doc listener aggregator for each protocol markup model and handles its inline-doc highlighters. */
class RiderInlineDocModelSupport : IProtocolHighlighterModelSupport {
    /**
     * Called once per markup model and document; the aggregator stays attached for the given
     * lifetime, and each call returns a fresh handler.
     */
    override fun createHandler(lifetime: Lifetime, project: Project?, session: ClientAppSession, markupModel: RdMarkupModel,
                               document: Document): IProtocolHighlighterModelHandler? {
        MarkupListenerManager.getInstance().attachAggregator(lifetime, RiderInlineDocListenerAggregator(project, document))
        return RiderInlineDocSupport()
    }
}

/** Puts a fresh [InlineDocInfo] on each highlighter of a protocol InlineDocHighlighterModel. */
class RiderInlineDocSupport : IProtocolHighlighterModelHandler {
    /**
     * Only InlineDocHighlighterModel instances are handled; any other model type is left to other
     * handlers.
     */
    override fun accept(model: HighlighterModel): Boolean = model is InlineDocHighlighterModel

    /**
     * The new info starts not dirty, and recalcStampedInlineDocHighlighters keeps only
     * highlighters whose info is present and not dirty, so a highlighter skipped here never shows
     * up there.
     */
    override fun initialize(model: HighlighterModel, highlighter: RangeHighlighter) {
        setInlineDocInfo(highlighter, InlineDocInfo())
    }

    /**
     * Requiring the info keeps this handler from matching highlighters that it did not initialize,
     * even when their range and attributes compare equal.
     */
    override fun compare(model: HighlighterModel, highlighter: RangeHighlighter): Boolean =
        model is InlineDocHighlighterModel && getInlineDocInfo(highlighter) != null && HighlighterModelAgnosticComparator.compare(model, highlighter)

    /**
     * Copies every field unchanged except the two offsets. The unchecked cast throws for any other
     * model type, so this relies on accept having filtered first.
     */
    override fun move(startOffset: Int, endOffset: Int, model: HighlighterModel): HighlighterModel? = with(model as InlineDocHighlighterModel) {
        InlineDocHighlighterModel(layer, isExactRange, documentVersion, isGreedyToLeft, isGreedyToRight, isThinErrorStripeMark, textToHighlight,
                                  textAttributesKey, id, properties, startOffset, endOffset)
    }
}

/** Hands every editor of [document] an inline-doc adapter. */
class RiderInlineDocListenerAggregator(val project: Project?, val document: Document) : MarkupListenerAggregator {
    /**
     * Returns null for editors of other documents, so only editors of this document get the
     * flowing adapter.
     */
    override fun createListener(lifetime: Lifetime, editor: EditorImpl): FrontendMarkupAdapterListener? =
        if (editor.document == document) RiderInlineDocModelAdapter.makeFlowing(lifetime, editor) else null
}

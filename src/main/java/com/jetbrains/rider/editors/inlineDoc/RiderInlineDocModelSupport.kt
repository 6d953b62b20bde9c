package com.jetbrains.rider.editors.inlineDoc

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdMarkupModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.FrontendMarkupAdapterListener
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelSupport
import com.jetbrains.rdclient.daemon.highlighters.MarkupListenerAggregator
import com.jetbrains.rdclient.daemon.highlighters.MarkupListenerManager

/**
 * Registers the inline-doc listener aggregator for each protocol markup model; inline-doc highlighters
 * need no handler of their own.
 */
class RiderInlineDocModelSupport : IProtocolHighlighterModelSupport {
    override fun createHandler(lifetime: Lifetime, project: Project?, session: ClientAppSession, markupModel: RdMarkupModel,
                               document: Document): IProtocolHighlighterModelHandler? {
        MarkupListenerManager.getInstance().attachAggregator(lifetime, RiderInlineDocListenerAggregator(project, document))
        return null
    }
}

/** Hands every editor of [document] an inline-doc adapter. */
class RiderInlineDocListenerAggregator(val project: Project?, val document: Document) : MarkupListenerAggregator {
    override fun createListener(lifetime: Lifetime, editor: EditorImpl): FrontendMarkupAdapterListener? =
        if (editor.document == document) RiderInlineDocModelAdapter.makeFlowing(lifetime, editor) else null
}

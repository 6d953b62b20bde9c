/*
 * Creates a handler for virtual formatting highlighters for each protocol markup model of a
 * document. For the same lifetime, it also registers a listener aggregator for that project and
 * document.
 */
package com.jetbrains.rider.editors.virtualFormat

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.RdMarkupModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelSupport
import com.jetbrains.rdclient.daemon.highlighters.MarkupListenerManager

class RiderVirtualFormatterModelSupport: IProtocolHighlighterModelSupport {
  override fun createHandler(lifetime: Lifetime, project: Project?, session: ClientAppSession, markupModel: RdMarkupModel,
                             document: Document): IProtocolHighlighterModelHandler? {
    // The aggregator stays attached until lifetime ends. Each call attaches a new aggregator and
    // returns a new handler.
    MarkupListenerManager.getInstance().attachAggregator(lifetime, RiderVirtualFormatterListenerAggregator(project, document))

    return RiderVirtualFormatterSupport()
  }
}

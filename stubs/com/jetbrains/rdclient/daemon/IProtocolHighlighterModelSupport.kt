// Stand-in for the IDE host's extension point for protocol highlighter models: a support per markup model, and its handler of models.
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.HighlighterModel
import com.jetbrains.rd.ide.model.RdMarkupModel
import com.jetbrains.rd.util.lifetime.Lifetime

interface IProtocolHighlighterModelSupport {
  fun createHandler(lifetime: Lifetime, project: Project?, session: ClientAppSession, markupModel: RdMarkupModel,
                    document: Document): IProtocolHighlighterModelHandler?
}

interface IProtocolHighlighterModelHandler {
  fun accept(model: HighlighterModel): Boolean

  fun initialize(model: HighlighterModel, highlighter: RangeHighlighter)

  fun compare(model: HighlighterModel, highlighter: RangeHighlighter): Boolean

  fun move(startOffset: Int, endOffset: Int, model: HighlighterModel): HighlighterModel?
}

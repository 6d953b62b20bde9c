/*
 * Connects virtual formatting to the markup listener manager. For each editor, it creates a
 * virtual-formatting adapter only when that editor shows this aggregator's document.
 */
package com.jetbrains.rider.editors.virtualFormat

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.FrontendMarkupAdapterListener
import com.jetbrains.rdclient.daemon.highlighters.MarkupListenerAggregator

/** Hands every editor of [document] a virtual-formatting adapter. */
class RiderVirtualFormatterListenerAggregator(val project: Project?, val document: Document) : MarkupListenerAggregator {
  /**
   * Editors of any other document get null, meaning no listener is added for them.
   */
  override fun createListener(lifetime: Lifetime, editor: EditorImpl): FrontendMarkupAdapterListener? =
    if (editor.document == document) RiderVirtualFormatterModelAdapter.makeFlowing(lifetime, editor) else null
}

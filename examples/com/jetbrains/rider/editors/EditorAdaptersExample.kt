/*
 * Takes the inline-doc and virtual-formatting highlighter supports for one editor through their
 * lifecycle. Handlers are created from both supports, and range highlighters are added and passed
 * to each handler that accepts them. The listeners are told of each add and removal, and await
 * polls until each effect shows. The editor is registered with the text control host before the
 * handlers and listeners are created. The items provider reads docText on every call, so changing
 * docText and announcing the add again is enough to change the doc item.
 */
package com.jetbrains.rider.editors

import com.intellij.codeInsight.documentation.render.DocRenderItemManager
import com.intellij.codeInsight.documentation.render.DocRenderPassFactory
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.impl.DocumentMarkupModel
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.jetbrains.rd.ide.model.InlineDocHighlighterModel
import com.jetbrains.rd.ide.model.RdMarkupModel
import com.jetbrains.rd.ide.model.VirtualFormattingHighlighterModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.daemon.highlighters.MarkupListenerManager
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rider.editors.inlineDoc.RiderInlineDocModelSupport
import com.jetbrains.rider.editors.inlineDoc.getInlineDocInfo
import com.jetbrains.rider.editors.virtualFormat.RiderVirtualFormatterModelSupport
import com.jetbrains.rider.editors.virtualFormat.RiderVirtualFormattingService
import com.jetbrains.rider.editors.virtualFormat.riderVirtualFormattingEnabled

/** The host's part for the inline-doc and virtual-formatting adapters of one editor. */
fun main() {
  val lifetime = LifetimeDefinition()
  val project = Project()
  val document = DocumentImpl("/// <summary>Sum</summary>\nint Add()=>1;\n")
  val editor = EditorImpl(document, project).apply { riderVirtualFormattingEnabled = true }
  val session = getFrontendProjectSession(project).appSession
  FrontendTextControlHost.getInstance(session).addEditor(editor)

  // The host binds the document's protocol markup model to each highlighter-model support, then opens the editor.
  val handlers = listOf(RiderInlineDocModelSupport(), RiderVirtualFormatterModelSupport())
    .mapNotNull { it.createHandler(lifetime, project, session, RdMarkupModel(), document) }
  val listeners = MarkupListenerManager.getInstance().createListeners(lifetime, editor)

  // Polls every 10 ms for up to five seconds, then prints the state whether or not the condition
  // held, so a timeout shows up as unchanged output rather than as an error.
  fun await(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
    val items = DocRenderItemManager.getInstance().getItems(editor).orEmpty()
      .map { "${it.textToRender} (${if (it.foldRegion?.isExpanded == false) "rendered" else "expanded"})" }
    val formatting = RiderVirtualFormattingService.getInstance().getAppliedVirtualFormatting(editor)?.regions ?: "none"
    println("$what\n  doc items: $items\n  virtual formatting: $formatting")
  }

  // The backend sends an inline-doc highlighter and a virtual-formatting one: line 2 shows indented by 4.
  var docText = "Sum"
  // The provider reads docText each time it is called; offsets 0 to 26 span the doc-comment line,
  // and its newline is at 26.
  DocRenderPassFactory.itemsProvider = { _, _ -> listOf(DocRenderPassFactory.Item(TextRange(0, 26), docText)) }
  val markup = DocumentMarkupModel.forDocument(document, project, true)
  val docModel = InlineDocHighlighterModel(0, false, null, false, false, false, null, null, 6L, null, 0, 26)
  val doc = markup.addRangeHighlighter(docModel.start, docModel.end)
  // Each model goes only to the handlers that accept it; a handler that rejects a model never sees
  // its highlighter.
  handlers.filter { it.accept(docModel) }.forEach { it.initialize(docModel, doc) }
  val model = VirtualFormattingHighlighterModel(0, 4, 27, 0, false, null, false, false, false, null, null, 7L, null, 27, 27)
  val formatting = markup.addRangeHighlighter(model.start, model.end)
  handlers.filter { it.accept(model) }.forEach { it.initialize(model, formatting) }
  listeners.forEach { it.afterAdded(doc); it.afterAdded(formatting) }
  await("highlighters added:") { DocRenderItemManager.getInstance().getItems(editor) != null &&
                                 RiderVirtualFormattingService.getInstance().getAppliedVirtualFormatting(editor) != null }

  docText = "Sum2"
  // The same highlighter is announced as added again, so the listeners pick up the provider's new
  // text.
  listeners.forEach { it.afterAdded(doc) }
  await("doc text changed:") { DocRenderItemManager.getInstance().getItems(editor)?.single()?.textToRender == "Sum2" }

  markup.removeHighlighter(formatting)
  listeners.forEach { it.afterRemoved(formatting) }
  await("formatting highlighter removed:") { RiderVirtualFormattingService.getInstance().getAppliedVirtualFormatting(editor) == null }

  markup.removeHighlighter(doc)
  listeners.forEach { it.afterRemoved(doc) }
  // Prints the dirty flag of the inline-doc info attached to the removed highlighter, or null if
  // none is attached.
  println("doc highlighter removed: inline-doc info dirty = ${getInlineDocInfo(doc)?.dirty}")
  lifetime.terminate()
  project.dispose()
}

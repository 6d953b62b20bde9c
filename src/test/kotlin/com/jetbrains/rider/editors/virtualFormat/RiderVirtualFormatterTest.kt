/*
 * Covers how virtual-formatting highlighters from the protocol turn into formatting that
 * RiderVirtualFormattingService applies to editors. All tests share one three-line document and
 * its markup model; offset 7 is where the second line starts. The handler from
 * RiderVirtualFormatterModelSupport turns a VirtualFormattingHighlighterModel into
 * VirtualFormattingInfo on the highlighter. A markup listener or adapter then builds regions from
 * it, and the service applies or drops them per editor according to each editor's
 * riderVirtualFormattingEnabled. Results are read with getAppliedVirtualFormatting and waited for
 * with waitFor, or held back with blockEdt.
 */
package com.jetbrains.rider.editors.virtualFormat

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.impl.*
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.*
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.daemon.highlighters.MarkupListenerManager
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rider.editors.inlineDoc.blockEdt
import com.jetbrains.rider.editors.inlineDoc.waitFor
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class RiderVirtualFormatterTest {
  private val lifetime = LifetimeDefinition()
  private val project = Project()
  private val session = getFrontendProjectSession(project).appSession
  /**
   * Offset 7 is the y right after the first newline.
   */
  private val document = DocumentImpl("if(x){\ny();\n}")
  private val markup = DocumentMarkupModel.forDocument(document, project, true)
  private val service = RiderVirtualFormattingService.getInstance()

  private fun handler() = RiderVirtualFormatterModelSupport().createHandler(lifetime, project, session, RdMarkupModel(), document)!!

  /**
   * A zero-length range at 7 with alignment base 0, line start 7 and id 7; only relativeSpaces
   * varies.
   */
  private fun model(relativeSpaces: Int = 4) =
    VirtualFormattingHighlighterModel(0, relativeSpaces, 7, 0, false, null, false, false, false, null, null, 7L, null, 7, 7)

  /**
   * null leaves the setting unset, which the last test shows being treated like off.
   */
  private fun editor(enabled: Boolean?) =
    EditorImpl(document, project).also { it.riderVirtualFormattingEnabled = enabled; FrontendTextControlHost.getInstance(session).addEditor(it) }

  @AfterEach
  fun end() {
    lifetime.terminate()
    project.dispose()
  }

  @Test
  fun `the handler accepts, initializes, compares and moves virtual formatting models`() {
    val handler = handler()
    val highlighter = markup.addRangeHighlighter(7, 7)
    (highlighter as RangeMarkerImpl).isStickingToRight = true
    val other = HighlighterModel(0, false, null, false, false, false, null, null, 7L, null, 7, 7)
    assertTrue(handler.accept(model()))
    assertFalse(handler.accept(other))
    handler.initialize(model(), highlighter)
    assertFalse(highlighter.isStickingToRight)
    // The info carries the model's values, and the regions built later from it read (7, 0, 4, 7).
    assertEquals(VirtualFormattingInfo(7, 0, 4, 7, 7), highlighter.getVirtualFormattingInfo())
    assertTrue(handler.compare(model(), highlighter))
    assertFalse(handler.compare(other, highlighter))
    // A different relativeSpaces alone makes compare fail.
    assertFalse(handler.compare(model(relativeSpaces = 2), highlighter))
    val moved = handler.move(8, 8, model()) as VirtualFormattingHighlighterModel
    // move changes only start and end, keeping alignment base 0, 4 spaces, line start 7 and id 7.
    assertEquals(listOf<Any>(8, 8, 0, 4, 7, 7L), listOf(moved.start, moved.end, moved.alignmentBaseOffset, moved.relativeSpaces, moved.lineStartOffset, moved.id))
  }

  @Test
  fun `formatting is applied to every editor of the document, then dropped`() {
    val first = editor(true)
    val second = editor(true)
    val highlighter = markup.addRangeHighlighter(7, 7).also { handler().initialize(model(), it) }
    val listener = MarkupListenerManager.getInstance().createListeners(lifetime, first).single()
    listener.afterAdded(highlighter)
    // The listener belongs to the first editor, yet both editors of the document receive
    // formatting.
    waitFor { service.getAppliedVirtualFormatting(first) != null && service.getAppliedVirtualFormatting(second) != null }
    assertEquals(listOf(VirtualFormattingRegion(7, 0, 4, 7)), service.getAppliedVirtualFormatting(second)!!.regions)
    markup.removeHighlighter(highlighter)
    // Removing the highlighter from the markup and reporting afterRemoved drops the formatting
    // again.
    listener.afterRemoved(highlighter)
    waitFor { service.getAppliedVirtualFormatting(first) == null }
  }

  @Test
  fun `formatting is dropped from the editor that has it off, not from the one that has it on`() {
    val on = editor(true)
    // The off editor starts with formatting applied so that its removal can be observed.
    val off = editor(false).also { service.applyVirtualFormattingToEditor(it, VirtualFormattingApplicationStrategy(emptyList())) }
    val highlighter = markup.addRangeHighlighter(7, 7).also { handler().initialize(model(), it) }
    MarkupListenerManager.getInstance().createListeners(lifetime, on).single().afterAdded(highlighter)
    waitFor { service.getAppliedVirtualFormatting(off) == null }
    assertEquals(listOf(VirtualFormattingRegion(7, 0, 4, 7)), service.getAppliedVirtualFormatting(on)!!.regions)
  }

  @Test
  fun `formatting is dropped when off or already real text, and kept when the document changed meanwhile`() {
    val editor = editor(null)
    val adapter = RiderVirtualFormatterModelAdapter.makeFlowing(lifetime, editor)
    // Offsets 7 to 11 span four characters on the second line; after the setText below, they hold
    // four real spaces.
    val highlighter = markup.addRangeHighlighter(11, 11).also { it.setVirtualFormattingInfo(VirtualFormattingInfo(8, 0, 4, 7, 11)) }
    val shown = VirtualFormattingApplicationStrategy(emptyList())
    // Each step holds the EDT, reapplies shown, fires the adapter, optionally edits the document
    // while the result waits, then releases the EDT and checks which object is applied.
    fun update(expected: VirtualFormattingApplicationStrategy?, change: () -> Unit = {}) {
      val edt = blockEdt()
      service.applyVirtualFormattingToEditor(editor, shown)
      adapter.afterAdded(highlighter)
      Thread.sleep(300)
      change()
      edt.countDown()
      ApplicationManager.getApplication().invokeAndWait {}
      assertSame(expected, service.getAppliedVirtualFormatting(editor))
    }
    // With the setting unset, the formatting is dropped.
    update(null)
    editor.riderVirtualFormattingEnabled = true
    // The setting is on, but the document changes before the result is applied, so shown stays in
    // place.
    update(shown) { document.setText("if(x){\n    y();\n}") }
    // The four spaces are now real text, so the formatting is dropped.
    update(null)
  }
}

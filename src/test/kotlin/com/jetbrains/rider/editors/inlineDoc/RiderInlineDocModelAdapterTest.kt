/*
 * Checks how Rider's inline documentation highlighters become rendered doc items in an editor. The
 * init block replaces DocRenderPassFactory.itemsProvider so that each computation bumps calls and
 * yields one Item per string in texts; tests change texts to simulate edited docs. Applied updates
 * are observed through the daemon's restartedFiles for the editor's PSI file and through
 * DocRenderItemManager's items, polled with waitFor. blockEdt holds the EDT so computed results
 * can be kept from being applied. end terminates the lifetime, disposes the project and switches
 * doc rendering back on, because one test turns it off.
 */
package com.jetbrains.rider.editors.inlineDoc

import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx
import com.intellij.codeInsight.documentation.render.*
import com.intellij.codeInsight.documentation.render.DocRenderPassFactory.Item
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.impl.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.jetbrains.rd.ide.model.InlineDocHighlighterModel
import com.jetbrains.rd.ide.model.RdMarkupModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.daemon.IProtocolHighlighterModelHandler
import com.jetbrains.rdclient.daemon.highlighters.MarkupListenerManager
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.editors.getPsiFile
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/**
 * Polls every 5 ms and fails the test if the condition is still false after 5 seconds. The virtual
 * formatting tests use it too.
 */
fun waitFor(condition: () -> Boolean) {
  val end = System.currentTimeMillis() + 5000
  while (!condition()) {
    assertTrue(System.currentTimeMillis() < end)
    Thread.sleep(5)
  }
}

/** Holds the EDT until the latch is counted down. */
fun blockEdt() = CountDownLatch(1).also { ApplicationManager.getApplication().invokeLater { it.await() } }

class RiderInlineDocModelAdapterTest {
  private val lifetime = LifetimeDefinition()
  private val project = Project()
  private val session = getFrontendProjectSession(project).appSession
  /**
   * Volatile because the provider reads it off the test thread while tests replace it.
   */
  @Volatile private var texts = listOf("Sum")
  private val calls = AtomicInteger()

  init {
    // Item i covers offsets i*30 to i*30+26; for example, the second text gets 30..56.
    DocRenderPassFactory.itemsProvider = { _, _ -> calls.incrementAndGet(); texts.mapIndexed { i, t -> Item(TextRange(i * 30, i * 30 + 26), t) } }
  }

  @AfterEach
  fun end() {
    lifetime.terminate()
    project.dispose()
    DocRenderManager.docRenderingEnabled = true
  }

  private fun editor(text: String) = EditorImpl(DocumentImpl(text), project).also { FrontendTextControlHost.getInstance(session).addEditor(it) }

  /**
   * Four identical doc lines, with a doc highlighter on the first at 0..26.
   */
  private fun open() = editor("/// <summary>Sum</summary>\n".repeat(4)).let { it to highlighter(it, 0) }

  /**
   * Only the start varies; the end is always start + 26.
   */
  private fun model(start: Int) = InlineDocHighlighterModel(0, false, null, false, false, false, null, null, 1L, null, start, start + 26)

  /**
   * Adds a 26-character highlighter at start and hands it, with a model at the same start, to the
   * handler's initialize, by default a RiderInlineDocSupport.
   */
  private fun highlighter(editor: EditorImpl, start: Int, handler: IProtocolHighlighterModelHandler = RiderInlineDocSupport()) =
    DocumentMarkupModel.forDocument(editor.document, project, true).addRangeHighlighter(start, start + 26).also { handler.initialize(model(start), it) }

  /**
   * Each item becomes its text paired with whether its fold region is expanded; false is the
   * collapsed, rendered state.
   */
  private fun items(editor: EditorImpl) =
    DocRenderItemManager.getInstance().getItems(editor).orEmpty().map { it.textToRender to it.foldRegion!!.isExpanded }

  /**
   * Counts daemon restarts for this editor's file, which is the sign that an update was applied.
   */
  private fun restarts(editor: EditorImpl) = DaemonCodeAnalyzerEx.getInstanceEx(project).restartedFiles.count { it == getPsiFile(editor) }

  @Test
  fun `docs render collapsed on first open and changed texts replace the old ones`() {
    val editor = editor("/// <summary>Sum</summary>\n")
    val handler = RiderInlineDocModelSupport().createHandler(lifetime, project, session, RdMarkupModel(), editor.document)!!
    val highlighter = highlighter(editor, 0, handler)
    // compare holds only for a model at the highlighter's start: a model at 1 fails against the
    // highlighter made at 0.
    assertTrue(handler.accept(model(0)) && handler.compare(model(0), highlighter) && !handler.compare(model(1), highlighter))
    // move returns a model starting at the new start, here 5.
    assertEquals(5, handler.move(5, 31, model(0))!!.start)
    val listener = MarkupListenerManager.getInstance().createListeners(lifetime, editor).single()
    listener.afterAdded(highlighter)
    waitFor { restarts(editor) == 1 }
    assertEquals(listOf("Sum" to false), items(editor))
    texts = listOf("Sum2")
    listener.afterAdded(highlighter)
    // The second event picks up Sum2, which replaces Sum instead of being added next to it.
    waitFor { restarts(editor) == 2 }
    assertEquals(listOf("Sum2" to false), items(editor))
  }

  @Test
  fun `a doc comment that ends the document renders`() {
    // No trailing newline, so the comment runs to the document's end.
    val editor = editor("/// <summary>Sum</summary>")
    RiderInlineDocModelAdapter.makeFlowing(lifetime, editor).afterAdded(highlighter(editor, 0))
    waitFor { restarts(editor) == 1 }
    assertEquals(listOf("Sum" to false), items(editor))
  }

  @Test
  fun `a document with no doc highlighters waits for the next markup event`() {
    val editor = editor("/// <summary>Sum</summary>\n")
    val adapter = RiderInlineDocModelAdapter.makeFlowing(lifetime, editor)
    // A plain highlighter without doc data triggers no update. A doc highlighter added later
    // without an event triggers none either; only the next afterAdded does.
    adapter.afterAdded(DocumentMarkupModel.forDocument(editor.document, project, true).addRangeHighlighter(0, 26))
    Thread.sleep(300)
    val highlighter = highlighter(editor, 0)
    Thread.sleep(300)
    assertEquals(0, restarts(editor))
    adapter.afterAdded(highlighter)
    waitFor { restarts(editor) == 1 }
  }

  @Test
  fun `a burst collapses into few updates and at most three run at once`() {
    val opened = List(5) { open() }
    // While the EDT is held, no result can be applied, so calls counts computations in flight.
    // Five editors ask, but only three compute, and the count stays at 3 for 300 ms.
    val edt = blockEdt()
    opened.forEach { (editor, highlighter) -> RiderInlineDocModelAdapter.makeFlowing(lifetime, editor).afterAdded(highlighter) }
    waitFor { calls.get() == 3 }
    Thread.sleep(300)
    assertEquals(3, calls.get())
    // Releasing the EDT lets all five finish, each with exactly one restart.
    edt.countDown()
    waitFor { opened.all { restarts(it.first) == 1 } }

    val (editor, highlighter) = open()
    val adapter = RiderInlineDocModelAdapter.makeFlowing(lifetime, editor)
    // A hundred events on one editor are merged, so fewer than 10 restarts follow.
    repeat(100) { adapter.afterAdded(highlighter) }
    waitFor { restarts(editor) > 0 }
    Thread.sleep(300)
    assertTrue(restarts(editor) < 10)
  }

  @Test
  fun `items computed before the document changed are not applied`() {
    val (editor, highlighter) = open()
    val edt = blockEdt()
    RiderInlineDocModelAdapter.makeFlowing(lifetime, editor).afterAdded(highlighter)
    waitFor { calls.get() == 1 }
    Thread.sleep(300)
    (editor.document as DocumentImpl).setText(editor.document.immutableCharSequence)
    edt.countDown()
    // An empty invokeAndWait returns once the EDT has run everything queued before it.
    ApplicationManager.getApplication().invokeAndWait {}
    assertEquals(0, restarts(editor))
    assertNull(DocRenderItemManager.getInstance().getItems(editor))
  }

  @Test
  fun `a removed highlighter is marked dirty and the docs are recomputed without it`() {
    val (editor, removed) = open()
    val kept = highlighter(editor, 30)
    val adapter = RiderInlineDocModelAdapter.makeFlowing(lifetime, editor)
    adapter.afterAdded(removed)
    waitFor { restarts(editor) == 1 }
    adapter.afterRemoved(removed)
    // afterRemoved marks the removed highlighter's info dirty at once, before the recomputation
    // finishes.
    assertTrue(getInlineDocInfo(removed)!!.dirty)
    waitFor { restarts(editor) == 2 }
    // Only the highlighter at 30 remains among the document's doc highlighters.
    assertEquals(listOf(kept), getInlineDocHighlighters(editor.document))
  }

  @Test
  fun `old items are removed only when all are collapsed, not on a first open, and a text changed`() {
    val (editor, highlighter) = open()
    val adapter = RiderInlineDocModelAdapter.makeFlowing(lifetime, editor)
    fun update(n: Int, vararg expected: Pair<String, Boolean>) {
      adapter.afterAdded(highlighter)
      waitFor { restarts(editor) == n }
      assertEquals(expected.toList(), items(editor))
    }
    // With rendering off, the first item is created expanded.
    DocRenderManager.docRenderingEnabled = false
    update(1, "Sum" to true)
    DocRenderManager.docRenderingEnabled = true
    texts = listOf("Sum2")
    // Old items stay while any of them is expanded, so Sum remains next to Sum2.
    update(2, "Sum" to true, "Sum2" to true)
    // Collapsing every item lets the next update replace them all. Sum2 disappears, and the new
    // items come collapsed.
    DocRenderItemManager.getInstance().getItems(editor)!!.forEach { it.foldRegion!!.isExpanded = false }
    texts = listOf("Sum", "B")
    update(3, "Sum" to false, "B" to false)
    texts = listOf("Sum", "B", "C")
    // With Sum and B unchanged and collapsed, they are kept, and the new C is added expanded.
    update(4, "Sum" to false, "B" to false, "C" to true)
  }
}

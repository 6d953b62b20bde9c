/*
 * Recomputes virtual formatting for every editor that shows the same document whenever
 * highlighters are added to or removed from a markup model. Each listener callback only raises a
 * signal on a shared flow. makeFlowing starts one collector on the default dispatcher, and it runs
 * virtualFormatterUpdate once per signal. An update reads the regions and the document's
 * modification stamp in a read action, then switches to the EDT. There it discards the result if
 * the stamp has changed, and otherwise applies the strategy or drops all virtual formatting.
 */
package com.jetbrains.rider.editors.virtualFormat

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.daemon.FrontendMarkupAdapterListener
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RiderVirtualFormatterModelAdapter(
  val lifetime: Lifetime,
  val editor: EditorImpl
) : FrontendMarkupAdapterListener {
  /**
   * All three callbacks only raise the signal, and the real work happens in the collector. Because
   * the flow uses DROP_OLDEST, tryEmit never returns false, so the check always holds.
   */
  override fun afterBulkAdd(highlighters: List<RangeHighlighterEx>) {
    check(myVirtualFormatterAlarmFlow.tryEmit(Unit))
  }

  override fun afterAdded(highlighter: RangeHighlighterEx) {
    check(myVirtualFormatterAlarmFlow.tryEmit(Unit))
  }

  override fun afterRemoved(highlighter: RangeHighlighterEx) {
    check(myVirtualFormatterAlarmFlow.tryEmit(Unit))
  }

  companion object {
    @JvmStatic
    fun makeFlowing(lifetime: Lifetime, editor: EditorImpl): RiderVirtualFormatterModelAdapter {
      val adapter = RiderVirtualFormatterModelAdapter(lifetime, editor)
      lifetime.coroutineScope.launch(Dispatchers.Default) {
        adapter.myVirtualFormatterAlarmFlow.collect {
          adapter.virtualFormatterUpdate()
        }
      }
      return adapter
    }

    /**
     * Reads the strategy and the stamp together, so the stamp names the document state the regions
     * were computed for. The cast needs an EditorImpl.
     */
    private fun calculateRegionsWithStamp(editor: Editor): Pair<VirtualFormattingApplicationStrategy, Long> {
      return Pair(
        RiderVirtualFormatting.calculateNonMaterializedVirtualFormattingRegions(editor as EditorImpl),
        editor.document.modificationStamp
      )
    }
  }

  internal val myVirtualFormattingService: RiderVirtualFormattingService = RiderVirtualFormattingService.getInstance()

  /**
   * Holds at most one pending signal. Several highlighter changes that arrive while an update is
   * running collapse into a single further update.
   */
  internal val myVirtualFormatterAlarmFlow = MutableSharedFlow<Unit>(
    replay = 1,
    onBufferOverflow = BufferOverflow.DROP_OLDEST
  )

  private suspend fun virtualFormatterUpdate() {
    LOG.trace("Update alarm fired for $editor")
    // Throws IllegalArgumentException when the editor has no project.
    val frontendTextHost = FrontendTextControlHost.getInstance((editor.project
                                                                ?: throw IllegalArgumentException(
                                                                  "Project cannot be null!")).getFrontendProjectSession().appSession)
    // Handles every EditorImpl on the same document in turn, including this adapter's own editor.
    frontendTextHost.editors.filter { it.document == editor.document && it is EditorImpl }.forEach {
      val (strategy, modificationStamp) = readAction {
        calculateRegionsWithStamp(it)
      }
      withContext(Dispatchers.EDT) {
        // If the document was edited after the read action, the computed regions may no longer
        // match its offsets, so this editor is skipped for this update.
        if (it.document.modificationStamp != modificationStamp) return@withContext
        writeIntentReadAction {
          applyOrDropFormatting(it, strategy, this@RiderVirtualFormatterModelAdapter)
        }
      }
    }
  }

  /**
   * Applies the calculated strategy to [editor] when virtual formatting is enabled for it
   * and the strategy is not empty; otherwise drops all virtual formatting from it.
   *
   * @param strategy calculated strategy from [calculateRegionsWithStamp]
   * @param adapter adapter to retrieve the formatting service
   */
  private fun applyOrDropFormatting(editor: Editor,
                                    strategy: VirtualFormattingApplicationStrategy,
                                    adapter: RiderVirtualFormatterModelAdapter) {
    // A null result from isRiderVirtualFormattingEnabled counts as disabled. An empty strategy
    // also leads to dropping all virtual formatting instead of applying it.
    if (isRiderVirtualFormattingEnabled(editor) == true && !strategy.isEmpty()) {
      adapter.myVirtualFormattingService
        .applyVirtualFormattingToEditor(editor as EditorImpl, strategy)
    }
    else {
      adapter.myVirtualFormattingService.dropAllVirtualFormatting(editor as EditorImpl)
    }
  }
}

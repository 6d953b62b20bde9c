/*
 * Keeps the rendered inline documentation in every editor of one document in step with markup
 * changes. Markup listener callbacks push a signal into a one-slot shared flow, and the coroutine
 * started by makeFlowing collects it, so a newer signal cancels an update still in progress. Each
 * update computes items per editor inside a read action. It then applies them on the EDT only if
 * the document stamp has not changed, and restarts the daemon for the file. Per-editor user data
 * records whether items were applied before, and that decides whether new regions start collapsed.
 */
package com.jetbrains.rider.editors.inlineDoc

import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx
import com.intellij.codeInsight.documentation.render.DocRenderItemManager
import com.intellij.codeInsight.documentation.render.DocRenderManager
import com.intellij.codeInsight.documentation.render.DocRenderPassFactory
import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.RangeHighlighterEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.userData
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.daemon.FrontendMarkupAdapterListener
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.editors.getPsiFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

class RiderInlineDocModelAdapter(val lifetime: Lifetime, val document: Document, val project: Project) :
    FrontendMarkupAdapterListener {

    companion object {
        private val _limitingSemaphore = Semaphore(3)

        @JvmStatic
        fun makeFlowing(lifetime: Lifetime, editor: EditorImpl): RiderInlineDocModelAdapter {
            val document: Document = editor.document
            // Throws if the editor has no project, so callers must pass an editor that belongs to
            // a project.
            val project = editor.project!!
            val adapter = RiderInlineDocModelAdapter(lifetime, document, project)
            // every alarm re-runs the update; at most three updates run at once across all adapters
            lifetime.coroutineScope.launch(Dispatchers.Default) {
                // collectLatest cancels the running block when a new signal arrives, including
                // while it is still waiting for a permit, so only the newest request finishes.
                adapter.myInlineDocAlarmFlow.collectLatest {
                    _limitingSemaphore.withPermit {
                        adapter.updateInlineDocTaskRun()
                    }
                }
            }
            return adapter
        }
    }

    /**
     * With replay 1 and DROP_OLDEST, tryEmit never suspends and returns true. A burst of markup
     * events leaves only one pending signal, so the events merge into a single update.
     */
    private val myInlineDocAlarmFlow: MutableSharedFlow<Unit> = MutableSharedFlow(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)


    private val myIsFirstTimeApplication = Key.create<Boolean>("rider.inline.docs.is.first.time")
    /**
     * Null means items were never applied in this editor. It is set to false after the first
     * application on the EDT, and computeItemsToRender treats null the same as true.
     */
    private var Editor.isFirstTimeApplication: Boolean? by userData(myIsFirstTimeApplication)

    /**
     * Recomputes the inline doc items for every editor of [document] and applies them on the EDT.
     */
    private suspend fun updateInlineDocTaskRun() {


        // only the editors showing this document
        val editors = FrontendTextControlHost.getInstance(getFrontendProjectSession(project).appSession).getEditors().filter { editor ->
            editor.document == document
        }
        for (editor in editors) {
            val result = readAction {
                computeItemsForEditor(editor, this@RiderInlineDocModelAdapter)
            } ?: continue
            // The destructuring follows the declaration order of ItemsToRenderResult, so
            // reordering its fields would silently swap these values.
            val (items, file, collapseNewRegions, removalRequested, stamp) = result

            withContext(Dispatchers.EDT) {
                // the items are stale if the document changed since they were computed
                if (document.modificationStamp != stamp) return@withContext
                writeIntentReadAction {
                    applyItems(removalRequested, editor, file, items, collapseNewRegions)
                }
                // Restarting the daemon for the file makes highlighting passes run again after the
                // rendered items change.
                DaemonCodeAnalyzerEx.getInstanceEx(project).restart(file)
                editor.isFirstTimeApplication = false
            }
        }
    }

    /**
     * stamp is the document modification stamp read while the items were computed; the EDT step
     * compares it to drop stale results.
     */
    private data class ItemsToRenderResult(
            val items: DocRenderPassFactory.Items,
            val psiFile: PsiFile,
            val collapseNewRegions: Boolean,
            val removalRequested: Boolean,
            val stamp: Long
    )

    override fun afterAdded(highlighter: RangeHighlighterEx) {
        if (!myInlineDocAlarmFlow.tryEmit(Unit)) error("Check failed.")
    }

    override fun afterRemoved(highlighter: RangeHighlighterEx) {
        // When the removed highlighter carries inline doc info, that info is flagged dirty before
        // the update is signalled.
        val inlineDocInfo = getInlineDocInfo(highlighter)
        if (inlineDocInfo != null) {
            inlineDocInfo.dirty = true
        }
        if (!myInlineDocAlarmFlow.tryEmit(Unit)) error("Check failed.")
    }



    private fun computeItemsToRender(editor: Editor, file: PsiFile, adapter: RiderInlineDocModelAdapter): ItemsToRenderResult? {
        val items = DocRenderPassFactory.calculateItemsToRender(editor, file)

        // No items gives null, so nothing is applied and any rendered items already in the editor
        // stay as they are.
        if (items.isEmpty()) return null

        // stop when an item reaches past the end of the document
        for (item in items) {
            // An item ending past the text length is taken as computed against a different
            // document state, so the whole request is dropped.
            if (item.textRange.endOffset > adapter.document.textLength) {
                LOG.warn("Items have length that are too long for the document, stopping the current request!")
                return null
            }
        }


        val docRenderingEnabled = DocRenderManager.isDocRenderingEnabled(editor)

        val existingItems = DocRenderItemManager.getInstance().getItems(editor)?.toList() ?: emptyList()
        // all() on an empty list is true, so an editor with no existing items counts as fully
        // collapsed.
        val everyItemCollapsed = existingItems.all { (it.foldRegion?.isExpanded == false) }

        val firstTimeApplication = editor.isFirstTimeApplication
        val firstTimeApplicationAndDocRenderingEnabled = (firstTimeApplication != false) && docRenderingEnabled

        // Removal applies only when every existing item is folded, this is not a first application
        // with rendering enabled, and the rendered texts, sorted by start offset, differ from the
        // new ones. For example, existing ["a","b"] against new ["a","c"] gives true. With no
        // existing items and two new ones, the sizes differ, so the result is false.
        val removalRequested = (everyItemCollapsed && !firstTimeApplicationAndDocRenderingEnabled)
                &&
                existingItems
                    .sortedBy { it.highlighter.textRange.startOffset }
                    .map { it.textToRender }
                .let { itemsToRenderTo->
                    val itemsToRenderFrom = items
                                .sortedBy { it.textRange.startOffset }
                                .map { it.textToRender }
                    if (itemsToRenderTo.size == itemsToRenderFrom.size) {
                        val contentDifferent = itemsToRenderTo.zip(itemsToRenderFrom).any { (to, from) ->
                            to != from
                        }
                        return@let contentDifferent
                    } else {
                        LOG.warn("Cannot coerce collapsed items from backend with collapsed items from frontend!")
                        return@let false
                    }
                }
            // New regions start collapsed on a first application with rendering enabled, or when
            // all items are being replaced, so a fully folded view stays folded.
            return ItemsToRenderResult(items, file, firstTimeApplicationAndDocRenderingEnabled || removalRequested, removalRequested, adapter.document.modificationStamp)
    }

    private fun computeItemsForEditor(editor: Editor, adapter: RiderInlineDocModelAdapter): ItemsToRenderResult? {
        // Editors with no PSI file are skipped for this update.
        val file = getPsiFile(editor) ?: return null
        // Highlighters are recalculated only when none are stored for the document. If
        // recalculation still finds none, this editor is skipped until the next markup event.
        if (getInlineDocHighlighters(adapter.document).isNullOrEmpty()) {
            val value = recalcStampedInlineDocHighlighters(adapter.document, adapter.project)
            if (value.isNotEmpty()) {
                setInlineDocHighlighters(adapter.document, value)
            } else {
                return null
            }
        }

        // Runs the computation with the editor's client id set explicitly, so client-aware calls
        // inside see this editor's client.
        return ClientId.withExplicitClientId(ClientEditorManager.getClientId(editor)) {
            computeItemsToRender(editor, file, adapter)
        }
    }

    private fun applyItems(removalRequested: Boolean, editor: Editor, file: PsiFile, items: DocRenderPassFactory.Items, collapseNewRegions: Boolean) {
        if (removalRequested) {
            // All items are cleared first, so the following apply rebuilds them from an empty
            // state with the collapse flag decided above.
            DocRenderItemManager.getInstance().removeAllItems(editor)
        }
        DocRenderPassFactory.applyItemsToRender(editor, file.project, items, collapseNewRegions)
    }

}

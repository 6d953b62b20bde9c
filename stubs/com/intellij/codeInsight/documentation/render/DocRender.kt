// Stand-in for the IDE host's rendered documentation: the items of each editor, the rendering setting, and the pass that computes and applies items.
package com.intellij.codeInsight.documentation.render

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.FoldRegion
import com.intellij.openapi.editor.impl.RangeHighlighterImpl
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

private val ITEMS = Key.create<List<DocRenderItem>>("DocRenderItemManager.items")

/** A rendered doc comment: collapsed means shown rendered. */
class DocRenderItem(val foldRegion: FoldRegion?, val highlighter: RangeHighlighter, val textToRender: String?)

class DocRenderItemManager {
  fun getItems(editor: Editor): Collection<DocRenderItem>? = editor.getUserData(ITEMS)

  fun removeAllItems(editor: Editor) = editor.putUserData(ITEMS, null)

  companion object {
    private val instance = DocRenderItemManager()

    fun getInstance() = instance
  }
}

object DocRenderManager {
  // Stand-in only: the rendering setting.
  @Volatile var docRenderingEnabled = true

  @Suppress("UNUSED_PARAMETER")
  fun isDocRenderingEnabled(editor: Editor) = docRenderingEnabled
}

object DocRenderPassFactory {
  class Item(val textRange: TextRange, val textToRender: String?)

  class Items(private val items: List<Item>) : Iterable<Item> by items {
    fun isEmpty() = items.isEmpty()
  }

  // Stand-in only: the language's provider of doc comments to render.
  @Volatile var itemsProvider: (Editor, PsiFile) -> List<Item> = { _, _ -> emptyList() }

  fun calculateItemsToRender(editor: Editor, file: PsiFile) = Items(itemsProvider(editor, file))

  /** Adds an item for each one not shown yet, collapsed if [collapseNewRegions]; items already there stay. */
  @Suppress("UNUSED_PARAMETER")
  fun applyItemsToRender(editor: Editor, project: Project, items: Items, collapseNewRegions: Boolean) {
    val old = DocRenderItemManager.getInstance().getItems(editor).orEmpty()
    val added = items.filter { item -> old.none { it.highlighter.textRange == item.textRange && it.textToRender == item.textToRender } }
      .map { DocRenderItem(FoldRegion(!collapseNewRegions), RangeHighlighterImpl(it.textRange.startOffset, it.textRange.endOffset), it.textToRender) }
    editor.putUserData(ITEMS, old + added)
  }
}

// Stand-in for the IDE host's document markup models: one markup model per document, created on first use.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.markup.MarkupModel
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

object DocumentMarkupModel {
  private val MARKUP_MODEL = Key.create<MarkupModel>("DocumentMarkupModel")

  @Suppress("UNUSED_PARAMETER")
  fun forDocument(document: Document, project: Project?, create: Boolean): MarkupModel = synchronized(document) {
    document.getUserData(MARKUP_MODEL) ?: MarkupModel().also { document.putUserData(MARKUP_MODEL, it) }
  }
}

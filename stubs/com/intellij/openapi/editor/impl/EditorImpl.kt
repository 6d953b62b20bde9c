// Stand-in for the IDE host's editor implementation: a document of a project, shown with user data and no window.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase

open class EditorImpl(private val document: Document, private val project: Project?) : UserDataHolderBase(), Editor {
  override fun getDocument() = document

  override fun getProject() = project

  override fun offsetToLogicalPosition(offset: Int) = LogicalPosition(document.immutableCharSequence.take(offset).count { it == '\n' })
}

// Stand-in for the IDE host's lookup of an editor's PSI file: one file per document of a project.
package com.jetbrains.rdclient.editors

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile

private val PSI_FILE = Key.create<PsiFile>("psiFile")

fun getPsiFile(editor: Editor): PsiFile? {
  val project = editor.project ?: return null
  val document = editor.document
  return synchronized(document) { document.getUserData(PSI_FILE) ?: PsiFile(project).also { document.putUserData(PSI_FILE, it) } }
}

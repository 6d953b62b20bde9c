// Stand-in for the IDE host's highlighting daemon of a project: no highlighting passes, it records the files it is restarted for.
package com.intellij.codeInsight.daemon.impl

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import java.util.concurrent.CopyOnWriteArrayList

class DaemonCodeAnalyzerEx {
  val restartedFiles = CopyOnWriteArrayList<PsiFile>()

  fun restart(file: PsiFile) {
    restartedFiles += file
  }

  companion object {
    fun getInstanceEx(project: Project): DaemonCodeAnalyzerEx = project.getService(DaemonCodeAnalyzerEx::class.java)
  }
}

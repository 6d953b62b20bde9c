// Stand-in for the IDE host's PSI file: the file of a document in a project.
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public class PsiFile {
  private final Project myProject;

  public PsiFile(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }
}

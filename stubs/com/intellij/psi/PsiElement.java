// Stand-in for the IDE host's PSI element.
package com.intellij.psi;

import com.intellij.lang.ASTNode;

public interface PsiElement {
  ASTNode getNode();

  String getText();
}

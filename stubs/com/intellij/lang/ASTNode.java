// Stand-in for the IDE host's syntax tree node.
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public interface ASTNode {
  IElementType getElementType();

  String getText();

  PsiElement getPsi();

  /** Absolute range in the file, computed from the current tree. */
  TextRange getTextRange();

  /** The children whose type is in the filter; all of them for a null filter. */
  ASTNode[] getChildren(TokenSet filter);
}

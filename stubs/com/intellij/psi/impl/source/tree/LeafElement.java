// Stand-in for the IDE host's leaf tree node (a token), which is its own PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public class LeafElement extends TreeElement implements PsiElement {
  private final String myText;

  public LeafElement(IElementType type, String text) {
    super(type);
    myText = text;
  }

  @Override
  public String getText() {
    return myText;
  }

  @Override
  public PsiElement getPsi() {
    return this;
  }

  @Override
  public ASTNode getNode() {
    return this;
  }

  @Override
  public ASTNode[] getChildren(TokenSet filter) {
    return new ASTNode[0];
  }

  /** Swaps this leaf in its parent for a leaf of the same type with the given text. */
  public LeafElement replaceWithText(String text) {
    LeafElement leaf = new LeafElement(getElementType(), text);
    myParent.replaceChild(this, leaf);
    return leaf;
  }
}

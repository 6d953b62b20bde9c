// Stand-in for the IDE host's tree element: a node that knows its parent, so its range follows the tree.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.tree.IElementType;

public abstract class TreeElement implements ASTNode {
  private final IElementType myType;
  CompositeElement myParent;

  TreeElement(IElementType type) {
    myType = type;
  }

  @Override
  public IElementType getElementType() {
    return myType;
  }

  @Override
  public TextRange getTextRange() {
    int start = myParent == null ? 0 : myParent.getChildStartOffset(this);
    return new TextRange(start, start + getText().length());
  }
}

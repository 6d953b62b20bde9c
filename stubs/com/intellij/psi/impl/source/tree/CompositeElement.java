// Stand-in for the IDE host's composite tree node: a node whose text is that of its children.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

public class CompositeElement extends TreeElement {
  private final List<TreeElement> myChildren = new ArrayList<>();

  public CompositeElement(IElementType type, TreeElement... children) {
    super(type);
    for (TreeElement child : children) {
      child.myParent = this;
      myChildren.add(child);
    }
  }

  @Override
  public String getText() {
    StringBuilder text = new StringBuilder();
    for (TreeElement child : myChildren) text.append(child.getText());
    return text.toString();
  }

  /** Stand-in only: no PSI class is bound to a composite node here. */
  @Override
  public PsiElement getPsi() {
    return null;
  }

  @Override
  public ASTNode[] getChildren(TokenSet filter) {
    return myChildren.stream().filter(c -> filter == null || filter.contains(c.getElementType())).toArray(ASTNode[]::new);
  }

  int getChildStartOffset(TreeElement child) {
    int offset = getTextRange().getStartOffset();
    for (TreeElement c : myChildren) {
      if (c == child) break;
      offset += c.getText().length();
    }
    return offset;
  }

  void replaceChild(TreeElement oldChild, TreeElement newChild) {
    myChildren.set(myChildren.indexOf(oldChild), newChild);
    newChild.myParent = this;
  }
}

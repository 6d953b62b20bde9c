// Stand-in for the IDE host's element type: a token or node kind, compared by identity.
package com.intellij.psi.tree;

public class IElementType {
  private final String debugName;

  public IElementType(String debugName) {
    this.debugName = debugName;
  }

  public String getDebugName() {
    return debugName;
  }

  @Override
  public String toString() {
    return debugName;
  }
}

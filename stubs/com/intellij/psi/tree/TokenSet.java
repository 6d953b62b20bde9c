// Stand-in for the IDE host's token set: a set of element types.
package com.intellij.psi.tree;

import java.util.Set;

public class TokenSet {
  private final Set<IElementType> myTypes;

  private TokenSet(IElementType... types) {
    myTypes = Set.of(types);
  }

  public static TokenSet create(IElementType... types) {
    return new TokenSet(types);
  }

  public boolean contains(IElementType type) {
    return myTypes.contains(type);
  }
}

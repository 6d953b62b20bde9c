// Stand-in for the IDE host's list tuned for zero or one element: a plain array list here.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;

public class SmartList<E> extends ArrayList<E> {
  public SmartList() {
  }

  public SmartList(Collection<? extends E> elements) {
    super(elements);
  }
}

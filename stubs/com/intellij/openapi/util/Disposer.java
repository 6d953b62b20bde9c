// Stand-in for the IDE host's disposer: disposables registered under a parent are disposed with it, last registered first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<>();

  public static void register(Disposable parent, Disposable child) {
    synchronized (ourChildren) {
      ourChildren.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
    }
  }

  public static void dispose(Disposable disposable) {
    List<Disposable> children;
    synchronized (ourChildren) {
      children = ourChildren.remove(disposable);
    }
    for (int i = children == null ? -1 : children.size() - 1; i >= 0; i--) dispose(children.get(i));
    disposable.dispose();
  }
}

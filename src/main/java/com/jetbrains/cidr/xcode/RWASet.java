/*
 * Wraps a set so that size and contains run the checker's read check, and add and remove run its
 * write check, before reaching the delegate. containsAll and addAll inherited from AbstractSet
 * call contains or add once per element, so each element is checked.
 */
package com.jetbrains.cidr.xcode;

import org.jetbrains.annotations.NotNull;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public final class RWASet<E> extends AbstractSet<E> {
  private final Set<E> myDelegate;
  private final RWASupport.Checker myChecker;

  public RWASet(@NotNull Set<E> delegate, @NotNull RWASupport.Checker checker) {
    myDelegate = delegate;
    myChecker = checker;
  }

  /**
   * Iterates an unmodifiable view, so a removal through the iterator throws
   * UnsupportedOperationException instead of reaching the delegate.
   */
  @Override
  public @NotNull Iterator<E> iterator() {
    myChecker.checkRead();
    return Collections.unmodifiableSet(myDelegate).iterator();
  }

  @Override
  public int size() {
    myChecker.checkRead();
    return myDelegate.size();
  }

  @Override
  public boolean contains(Object o) {
    myChecker.checkRead();
    return myDelegate.contains(o);
  }

  @Override
  public boolean add(E e) {
    myChecker.checkWrite();
    return myDelegate.add(e);
  }

  @Override
  public boolean remove(Object o) {
    myChecker.checkWrite();
    return myDelegate.remove(o);
  }
}

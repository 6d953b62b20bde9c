/*
 * Wraps a list so that get and size first run the checker's read check, and add and remove at an
 * index first run its write check, before passing the call to the delegate. Iteration, contains
 * and indexOf inherited from AbstractList go through get and size, so they are checked once per
 * call.
 */
package com.jetbrains.cidr.xcode;

import org.jetbrains.annotations.NotNull;

import java.util.AbstractList;
import java.util.List;

public final class RWAList<E> extends AbstractList<E> {
  private final List<E> myDelegate;
  private final RWASupport.Checker myChecker;

  public RWAList(@NotNull List<E> delegate, @NotNull RWASupport.Checker checker) {
    myDelegate = delegate;
    myChecker = checker;
  }

  @Override
  public E get(int index) {
    myChecker.checkRead();
    return myDelegate.get(index);
  }

  @Override
  public int size() {
    myChecker.checkRead();
    return myDelegate.size();
  }

  @Override
  public void add(int index, E element) {
    myChecker.checkWrite();
    myDelegate.add(index, element);
  }

  @Override
  public E remove(int index) {
    myChecker.checkWrite();
    return myDelegate.remove(index);
  }
}

/*
 * Wraps a map so that lookups run the checker's read check and changes run its write check before
 * reaching the delegate. The keySet, values and entrySet views belong to the delegate. The check
 * runs only when a view is obtained, so later iteration or removal through that view calls the
 * checker no more.
 */
package com.jetbrains.cidr.xcode;

import org.jetbrains.annotations.NotNull;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class RWAMap<K, V> extends AbstractMap<K, V> {
  private final Map<K, V> myDelegate;
  private final RWASupport.Checker myChecker;

  public RWAMap(@NotNull Map<K, V> delegate, @NotNull RWASupport.Checker checker) {
    myDelegate = delegate;
    myChecker = checker;
  }

  @Override
  public boolean containsKey(Object key) {
    myChecker.checkRead();
    return myDelegate.containsKey(key);
  }

  @Override
  public V get(Object key) {
    myChecker.checkRead();
    return myDelegate.get(key);
  }

  @Override
  public V put(K key, V value) {
    myChecker.checkWrite();
    return myDelegate.put(key, value);
  }

  @Override
  public V remove(Object key) {
    myChecker.checkWrite();
    return myDelegate.remove(key);
  }

  @Override
  public void putAll(@NotNull Map<? extends K, ? extends V> m) {
    myChecker.checkWrite();
    myDelegate.putAll(m);
  }

  @Override
  public void clear() {
    myChecker.checkWrite();
    myDelegate.clear();
  }

  @Override
  public @NotNull Set<K> keySet() {
    myChecker.checkRead();
    return myDelegate.keySet();
  }

  @Override
  public @NotNull Collection<V> values() {
    myChecker.checkRead();
    return myDelegate.values();
  }

  /**
   * AbstractMap builds size, isEmpty, containsValue, equals, hashCode and toString on this view,
   * so each of those runs one read check.
   */
  @Override
  public @NotNull Set<Entry<K, V>> entrySet() {
    myChecker.checkRead();
    return myDelegate.entrySet();
  }
}

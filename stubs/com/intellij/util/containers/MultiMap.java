// Stand-in for the IDE host's multimap: keys in insertion order, each with a list of values.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiMap<K, V> {
  private final Map<K, List<V>> myMap = new LinkedHashMap<>();

  public void putValue(K key, V value) {
    myMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  public Set<K> keySet() {
    return myMap.keySet();
  }

  public Collection<V> get(K key) {
    List<V> values = myMap.get(key);
    return values == null ? Collections.emptyList() : values;
  }
}

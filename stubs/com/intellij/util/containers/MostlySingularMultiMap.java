// Stand-in for the IDE host's multimap for keys that mostly hold one value.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MostlySingularMultiMap<K, V> {
  private final Map<K, List<V>> myMap = new HashMap<>();

  public void add(K key, V value) {
    myMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  // An unmodifiable list, empty for a missing or null key.
  public Iterable<V> get(K key) {
    List<V> values = myMap.get(key);
    return values == null ? Collections.emptyList() : Collections.unmodifiableList(values);
  }
}

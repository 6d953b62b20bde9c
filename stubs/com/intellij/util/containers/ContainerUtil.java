// Stand-in for the IDE host's collection helpers.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ContainerUtil {
  public static <T> Set<T> newConcurrentSet() {
    return ConcurrentHashMap.newKeySet();
  }

  public static <T> List<T> concat(List<? extends T> list1, List<? extends T> list2) {
    List<T> result = new ArrayList<>(list1);
    result.addAll(list2);
    return result;
  }

  public static <T, V> List<V> flatMap(Iterable<? extends T> iterable, Function<? super T, ? extends Collection<? extends V>> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : iterable) {
      result.addAll(mapping.fun(t));
    }
    return result;
  }

  public static <T> T find(Iterable<? extends T> iterable, Condition<? super T> condition) {
    for (T t : iterable) {
      if (condition.value(t)) return t;
    }
    return null;
  }

  public static <T> T findInstance(Iterable<?> iterable, Class<T> aClass) {
    for (Object o : iterable) {
      if (aClass.isInstance(o)) return aClass.cast(o);
    }
    return null;
  }

  public static <T> List<T> createMaybeSingletonList(T element) {
    return element == null ? Collections.emptyList() : Collections.singletonList(element);
  }

  public static <T, V> List<V> mapNotNull(Collection<? extends T> collection, Function<? super T, ? extends V> mapping) {
    List<V> result = new ArrayList<>();
    for (T t : collection) {
      addIfNotNull(result, mapping.fun(t));
    }
    return result;
  }

  public static <T, V> Set<V> map2SetNotNull(Collection<? extends T> collection, Function<? super T, ? extends V> mapping) {
    Set<V> result = new HashSet<>();
    for (T t : collection) {
      addIfNotNull(result, mapping.fun(t));
    }
    return result;
  }

  public static <T> void addIfNotNull(Collection<? super T> result, T element) {
    if (element != null) {
      result.add(element);
    }
  }
}

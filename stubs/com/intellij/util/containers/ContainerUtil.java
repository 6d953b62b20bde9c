// Stand-in for the IDE host's collection helpers.
package com.intellij.util.containers;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ContainerUtil {
  public static <T> Set<T> newConcurrentSet() {
    return ConcurrentHashMap.newKeySet();
  }
}

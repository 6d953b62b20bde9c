// Stand-in for the IDE host's typed user-data key, compared by identity.
package com.intellij.openapi.util;

public final class Key<T> {
  private final String myName;

  private Key(String name) {
    myName = name;
  }

  public static <T> Key<T> create(String name) {
    return new Key<>(name);
  }

  @Override
  public String toString() {
    return myName;
  }
}

// Stand-in for the IDE host's mutable reference holder: one value, read and replaced.
package com.intellij.openapi.util;

public class Ref<T> {
  private T myValue;

  public Ref(T value) {
    myValue = value;
  }

  public T get() {
    return myValue;
  }

  public void set(T value) {
    myValue = value;
  }
}

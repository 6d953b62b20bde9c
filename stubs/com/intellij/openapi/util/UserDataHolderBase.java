// Stand-in for the IDE host's user-data holder: a synchronized map from key to value.
package com.intellij.openapi.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class UserDataHolderBase implements UserDataHolderEx {
  private final Map<Key<?>, Object> myData = new HashMap<>();

  @Override
  public synchronized <T> T getUserData(Key<T> key) {
    return (T)myData.get(key);
  }

  @Override
  public synchronized <T> void putUserData(Key<T> key, T value) {
    if (value == null) {
      myData.remove(key);
    }
    else {
      myData.put(key, value);
    }
  }

  @Override
  public synchronized <T> boolean replace(Key<T> key, T oldValue, T newValue) {
    if (!Objects.equals(myData.get(key), oldValue)) return false;
    putUserData(key, newValue);
    return true;
  }

  @Override
  public synchronized <T> T putUserDataIfAbsent(Key<T> key, T value) {
    return (T)myData.computeIfAbsent(key, k -> value);
  }
}

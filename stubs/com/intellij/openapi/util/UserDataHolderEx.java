// Stand-in for the IDE host's user-data holder with atomic updates.
package com.intellij.openapi.util;

public interface UserDataHolderEx extends UserDataHolder {
  <T> boolean replace(Key<T> key, T oldValue, T newValue);

  <T> T putUserDataIfAbsent(Key<T> key, T value);
}

// Stand-in for the IDE host's service container.
package com.intellij.openapi.components;

public interface ComponentManager {
  <T> T getService(Class<T> serviceClass);
}

// Stand-in for the IDE host's disposable: something released when its owner goes away.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}

// Stand-in for the IDE host's one-argument function.
package com.intellij.util;

public interface Function<P, R> {
  R fun(P param);
}

// Stand-in for the IDE host's timing helpers.
package com.intellij.util;

public final class TimeoutUtil {
  public static long getDurationMillis(long startNanos) {
    return (System.nanoTime() - startNanos) / 1_000_000;
  }
}

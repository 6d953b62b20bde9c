/*
 * Holds Checker, a pair of hooks for checking one read and one write.
 */
package com.jetbrains.cidr.xcode;

public final class RWASupport {
  public interface Checker {
    void checkRead();

    void checkWrite();
  }
}

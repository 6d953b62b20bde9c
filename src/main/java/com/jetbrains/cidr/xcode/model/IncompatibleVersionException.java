package com.jetbrains.cidr.xcode.model;

/**
 * Thrown by XCLoadable.checkCompatibility().
 */
public class IncompatibleVersionException extends Exception {
  public IncompatibleVersionException(String message) {
    super(message);
  }
}

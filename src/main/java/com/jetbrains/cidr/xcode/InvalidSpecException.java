/*
 * A checked IOException subtype that carries either a message or a wrapped cause.
 */
package com.jetbrains.cidr.xcode;

import java.io.IOException;

public class InvalidSpecException extends IOException {
  public InvalidSpecException(String message) {
    super(message);
  }

  public InvalidSpecException(Throwable cause) {
    super(cause);
  }
}

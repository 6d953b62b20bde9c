// Stand-in for the IDE host's logger: writes through java.util.logging under the class name; error never throws.
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

public class Logger {
  private final java.util.logging.Logger myLogger;

  private Logger(java.util.logging.Logger logger) {
    myLogger = logger;
  }

  /**
   * The logger is named by the bare class name here, whereas the IntelliJ Platform's
   * Logger.getInstance(Class) prefixes the name with "#".
   */
  public static Logger getInstance(Class<?> cl) {
    return new Logger(java.util.logging.Logger.getLogger(cl.getName()));
  }

  public void trace(String message) {
    myLogger.finest(message);
  }

  public void info(String message) {
    myLogger.info(message);
  }

  public void warn(String message) {
    myLogger.warning(message);
  }

  public void warn(String message, Throwable t) {
    myLogger.log(Level.WARNING, message, t);
  }

  public void error(String message) {
    myLogger.severe(message);
  }

  public void error(Throwable t) {
    myLogger.log(Level.SEVERE, String.valueOf(t), t);
  }

  public void error(String message, Throwable t) {
    myLogger.log(Level.SEVERE, message, t);
  }
}

// Stand-in for the IDE host's facts about the running OS.
package com.intellij.openapi.util;

public final class SystemInfo {
  /** Not final in this stand-in, so a test can play another OS. */
  public static boolean isWindows = System.getProperty("os.name").startsWith("Windows");
}

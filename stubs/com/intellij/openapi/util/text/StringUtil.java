// Stand-in for the IDE host's string helpers.
package com.intellij.openapi.util.text;

public final class StringUtil {
  public static int compare(String s1, String s2, boolean ignoreCase) {
    if (s1 == null || s2 == null) return s1 == null ? (s2 == null ? 0 : -1) : 1;
    return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
  }

  public static boolean isEmptyOrSpaces(String s) {
    return s == null || s.trim().isEmpty();
  }
}

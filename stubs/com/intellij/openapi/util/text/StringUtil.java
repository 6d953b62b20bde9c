// Stand-in for the IDE host's string helpers: the statics the project calls.
package com.intellij.openapi.util.text;

public final class StringUtil {
  private StringUtil() {
  }

  /** Escapes backslash, double quote, \n \t \r \b \f, and other control characters as \\uXXXX. */
  public static String escapeStringCharacters(String s) {
    StringBuilder out = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      switch (c) {
        case '\\' -> out.append("\\\\");
        case '"' -> out.append("\\\"");
        case '\n' -> out.append("\\n");
        case '\t' -> out.append("\\t");
        case '\r' -> out.append("\\r");
        case '\b' -> out.append("\\b");
        case '\f' -> out.append("\\f");
        default -> out.append(Character.isISOControl(c) ? String.format("\\u%04x", (int)c) : String.valueOf(c));
      }
    }
    return out.toString();
  }

  /** The inverse of escapeStringCharacters, which also reads \' ; an unknown escape stays as it is. */
  public static String unescapeStringCharacters(String s) {
    StringBuilder out = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '\\' || i + 1 == s.length()) {
        out.append(c);
        continue;
      }
      char e = s.charAt(++i);
      switch (e) {
        case 'n' -> out.append('\n');
        case 't' -> out.append('\t');
        case 'r' -> out.append('\r');
        case 'b' -> out.append('\b');
        case 'f' -> out.append('\f');
        case '\\', '"', '\'' -> out.append(e);
        case 'u' -> {
          if (i + 4 < s.length() && s.substring(i + 1, i + 5).chars().allMatch(h -> Character.digit(h, 16) >= 0)) {
            out.append((char)Integer.parseInt(s.substring(i + 1, i + 5), 16));
            i += 4;
          }
          else {
            out.append("\\u");
          }
        }
        default -> out.append('\\').append(e);
      }
    }
    return out.toString();
  }

  public static int commonPrefixLength(CharSequence s1, CharSequence s2) {
    int i = 0;
    while (i < s1.length() && i < s2.length() && s1.charAt(i) == s2.charAt(i)) i++;
    return i;
  }

  public static int commonSuffixLength(CharSequence s1, CharSequence s2) {
    int i = 0;
    while (i < s1.length() && i < s2.length() && s1.charAt(s1.length() - i - 1) == s2.charAt(s2.length() - i - 1)) i++;
    return i;
  }

  public static boolean isQuotedString(String s) {
    return s.length() > 1 && (s.charAt(0) == '\'' || s.charAt(0) == '"') && s.charAt(s.length() - 1) == s.charAt(0);
  }

  public static int compare(String s1, String s2, boolean ignoreCase) {
    if (s1 == null || s2 == null) return s1 == null ? (s2 == null ? 0 : -1) : 1;
    return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
  }

  public static boolean isEmptyOrSpaces(String s) {
    return s == null || s.trim().isEmpty();
  }
}

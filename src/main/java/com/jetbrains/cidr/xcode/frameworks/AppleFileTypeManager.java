/*
 * Maps a file name to the AppleFileType whose extension list contains the text after the last dot,
 * through one shared instance.
 */
package com.jetbrains.cidr.xcode.frameworks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.Locale;

public final class AppleFileTypeManager {
  private static final AppleFileTypeManager ourInstance = new AppleFileTypeManager();

  public static @NotNull AppleFileTypeManager getInstance() {
    return ourInstance;
  }

  /**
   * A null name or one without a dot gives null, and "Main.M" gives OBJC_SOURCE after lowercasing;
   * "a.tar.gz" tests only "gz" and gives null, and a trailing dot tests an empty extension that
   * matches nothing.
   */
  public @Nullable AppleFileType findFileTypeByFilename(@Nullable String fileName) {
    final int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
    if (dot < 0) return null;
    final String extension = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    for (AppleFileType type : AppleFileType.values()) {
      if (Arrays.asList(type.myExtensions).contains(extension)) return type;
    }
    return null;
  }
}

// Stand-in for the IDE host's path helpers.
package com.intellij.openapi.util.io;

import java.io.File;

public final class FileUtil {
  public static boolean isAbsolute(String path) {
    return new File(path).isAbsolute();
  }

  public static boolean pathsEqual(String path1, String path2) {
    // A null path1 throws here; the host does not.
    return path2 != null && new File(path1).toPath().normalize().equals(new File(path2).toPath().normalize());
  }
}

// Stand-in for the IDE host's file helpers: the virtual file of a local file.
package com.intellij.openapi.vfs;

import java.io.File;

public final class VfsUtil {
  public static VirtualFile findFileByIoFile(File file, boolean refreshIfNeeded) {
    return file.exists() ? new VirtualFile(file.toPath()) : null;
  }
}

// Stand-in for the IDE host's file system: finds existing files of the local file system by path.
package com.intellij.openapi.vfs;

import java.nio.file.Files;
import java.nio.file.Path;

public class VirtualFileSystem {
  public VirtualFile refreshAndFindFileByPath(String path) {
    Path file = Path.of(path);
    return Files.exists(file) ? new VirtualFile(file) : null;
  }
}

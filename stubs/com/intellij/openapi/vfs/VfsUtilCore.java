// Stand-in for the IDE host's file helpers: tree walk, ancestry, conversion to java.io.File.
package com.intellij.openapi.vfs;

import java.io.File;

public final class VfsUtilCore {
  public static void visitChildrenRecursively(VirtualFile file, VirtualFileVisitor<?> visitor) {
    // The visitor's result is ignored here, so every child is walked; in the host, the result can
    // skip a subtree or stop the walk.
    visitor.visitFileEx(file);
    for (VirtualFile child : file.getChildren()) {
      visitChildrenRecursively(child, visitor);
    }
  }

  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    File f = strict ? file.getParentFile() : file;
    while (f != null) {
      if (f.equals(ancestor)) return true;
      f = f.getParentFile();
    }
    return false;
  }

  public static File virtualToIoFile(VirtualFile file) {
    return file.toNioPath().toFile();
  }
}

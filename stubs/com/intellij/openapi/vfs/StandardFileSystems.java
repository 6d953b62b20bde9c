// Stand-in for the IDE host's registry of file systems: only the local one.
package com.intellij.openapi.vfs;

public final class StandardFileSystems {
  private static final VirtualFileSystem ourLocal = new VirtualFileSystem();

  public static VirtualFileSystem local() {
    return ourLocal;
  }
}

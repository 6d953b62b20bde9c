/*
 * Maps folder paths to synchronized root groups and finds the nearest registered folder that
 * encloses a file.
 */
package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class SynchronizedRootsTree {
  private final Map<String, PBXFileSystemSynchronizedRootGroup> myRoots = new HashMap<>();

  public void registerRoot(@NotNull String path, @NotNull PBXFileSystemSynchronizedRootGroup group) {
    // java.io.File normalises separators and drops a trailing one, so "a/b/" and "a/b" share a
    // key; a later registration for a path replaces the earlier one.
    myRoots.put(new File(path).getPath(), group);
  }

  public void unregisterRoot(@NotNull String path, @NotNull PBXFileSystemSynchronizedRootGroup group) {
    // Removes the entry only while the path still maps to this group, so a registration that
    // replaced it is kept.
    myRoots.remove(new File(path).getPath(), group);
  }

  public @Nullable PBXFileSystemSynchronizedRootGroup getSynchronizedRoot(@NotNull String filePath) {
    // Walks up from the file itself, so for /p/App/a.swift with roots at /p and /p/App, the deeper
    // root /p/App wins.
    for (File file = new File(filePath); file != null; file = file.getParentFile()) {
      final PBXFileSystemSynchronizedRootGroup group = myRoots.get(file.getPath());
      if (group != null) return group;
    }
    return null;
  }
}

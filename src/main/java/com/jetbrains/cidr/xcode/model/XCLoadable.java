/*
 * Declares what a loadable model offers: a load that records into a ProjectFilesChanges, a
 * compatibility check, lock, and its root and data files.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

public interface XCLoadable {
  void load(@NotNull ProjectFilesChanges changes) throws IOException;

  void checkCompatibility() throws IncompatibleVersionException;

  void lock();

  @NotNull VirtualFile getLoadableRootFile();

  @NotNull VirtualFile getLoadableDataFile();
}

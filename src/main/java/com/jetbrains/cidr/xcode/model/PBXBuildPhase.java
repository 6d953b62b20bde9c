/*
 * Wraps a build phase whose files attribute lists build files, resolved in order with dangling
 * entries skipped.
 */
package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class PBXBuildPhase extends PBXObject {
  public PBXBuildPhase(@NotNull PBXProjectFile file) {
    super(file);
  }

  public @NotNull List<PBXBuildFile> getFiles() {
    return resolveList("files", PBXBuildFile.class);
  }
}

package com.jetbrains.cidr.xcode.pbxproj;

import com.jetbrains.cidr.xcode.model.PBXProjectFile;

import org.jetbrains.annotations.NotNull;

public final class PbxWriter {
  private final StringBuilder myResult = new StringBuilder();

  public void write(@NotNull PBXProjectFile file) {
    throw new UnsupportedOperationException("Writing a project file is not supported yet");
  }

  public @NotNull String getResult() {
    return myResult.toString();
  }
}

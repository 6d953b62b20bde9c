package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

public final class PBXProjectFileManipulator {
  private final @NotNull PBXProjectFile myFile;
  private final boolean myAutoFireNotifications;

  public PBXProjectFileManipulator(@NotNull PBXProjectFile file, boolean autoFireNotifications) {
    myFile = file;
    myAutoFireNotifications = autoFireNotifications;
  }
}

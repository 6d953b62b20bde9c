package com.jetbrains.cidr.xcode.model;

import com.jetbrains.cidr.xcode.Dictionary;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

// The per-user companion of a project file, keyed by the project's object ids. Not read yet, so always empty.
public final class PBXUserFile {
  private final @NotNull PBXProjectFile myProjectFile;

  public PBXUserFile(@NotNull PBXProjectFile projectFile) {
    myProjectFile = projectFile;
  }

  void load() throws IOException {
  }

  void finishLoading() {
  }

  void lock() {
  }

  boolean isModified() {
    return false;
  }

  @NotNull Dictionary getUserBuildSettings() {
    return new Dictionary();
  }
}

/*
 * Marks a file reference; all its behaviour comes from PBXReference.
 */
package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

public class PBXFileReference extends PBXReference {
  public PBXFileReference(@NotNull PBXProjectFile file) {
    super(file);
  }
}

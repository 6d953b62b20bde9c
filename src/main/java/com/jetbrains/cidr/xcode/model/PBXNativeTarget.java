/*
 * Adds the product reference to PBXTarget, which is null when productReference is missing,
 * dangling or not a PBXFileReference.
 */
package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PBXNativeTarget extends PBXTarget {
  public PBXNativeTarget(@NotNull PBXProjectFile file) {
    super(file);
  }

  public @Nullable PBXFileReference getProductReference() {
    return resolveAttribute("productReference", PBXFileReference.class);
  }
}

/*
 * A PBXGroup that effectiveTargetMember returns in place of its child.
 */
package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

public class PBXVariantGroup extends PBXGroup {
  public PBXVariantGroup(@NotNull PBXProjectFile file) {
    super(file);
  }
}

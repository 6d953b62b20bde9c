/*
 * Wraps a group: its resolved children, a display name taken from getFileName, and a physical test
 * based on its path.
 */
package com.jetbrains.cidr.xcode.model;

import com.jetbrains.cidr.xcode.pbxproj.ObjectReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class PBXGroup extends PBXReference {
  public PBXGroup(@NotNull PBXProjectFile file) {
    super(file);
  }

  public @NotNull List<PBXReference> getChildren() {
    return resolveList("children", PBXReference.class);
  }

  public void appendChild(@NotNull ObjectReference child) {
    // Builds a new list instead of adding to the stored one, so the change goes through
    // setAttribute and the old list object is left as it was.
    final List<Object> children = new ArrayList<>();
    final List<?> old = getAttribute("children", List.class);
    if (old != null) children.addAll(old);
    children.add(child);
    setAttribute("children", children);
  }

  public @Nullable String getDisplayName() {
    return getFileName();
  }

  public boolean isPhysical() {
    // A group without a path attribute only organises its children; an empty path still counts as
    // physical.
    return getString("path") != null;
  }
}

package com.jetbrains.cidr.xcode.pbxproj;

import org.jetbrains.annotations.NotNull;

/**
 * An attribute value that points at another object of the project file by its id.
 */
public final class ObjectReference {
  private final PbxId myId;

  public ObjectReference(@NotNull PbxId id) {
    myId = id;
  }

  public @NotNull PbxId getId() {
    return myId;
  }

  @Override
  public String toString() {
    return myId.toString();
  }
}

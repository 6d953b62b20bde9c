/*
 * Wraps a build-file entry, reading its fileRef and productRef attributes either as raw ids or,
 * for fileRef, as the referenced object.
 */
package com.jetbrains.cidr.xcode.model;

import com.jetbrains.cidr.xcode.pbxproj.ObjectReference;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PBXBuildFile extends PBXObject {
  public PBXBuildFile(@NotNull PBXProjectFile file) {
    super(file);
  }

  /**
   * Returns the id even when no object carries it, whereas getFileRef gives null for such a
   * dangling id.
   */
  public @Nullable PbxId getFileRefId() {
    final ObjectReference ref = getAttribute("fileRef", ObjectReference.class);
    return ref == null ? null : ref.getId();
  }

  public @Nullable PbxId getProductRefId() {
    final ObjectReference ref = getAttribute("productRef", ObjectReference.class);
    return ref == null ? null : ref.getId();
  }

  public @Nullable PBXReference getFileRef() {
    return resolveAttribute("fileRef", PBXReference.class);
  }
}

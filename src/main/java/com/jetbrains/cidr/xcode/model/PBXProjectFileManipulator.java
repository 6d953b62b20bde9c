package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Changes the model of a project file; after the file's lock() only inside a write action.
public final class PBXProjectFileManipulator {
  private final @NotNull PBXProjectFile myFile;
  private final boolean myAutoFireNotifications;

  public PBXProjectFileManipulator(@NotNull PBXProjectFile file, boolean autoFireNotifications) {
    myFile = file;
    myAutoFireNotifications = autoFireNotifications;
  }

  // Gives the new object a fresh id; a reference is appended to the group's children.
  public void addObject(@NotNull PBXObject object, @Nullable PBXGroup group) {
    myFile.addObject(object, group);
  }

  // Adds a new PBXBuildFile for the added reference to the target's phase.
  public @NotNull PBXBuildFile addToBuildPhase(@NotNull PBXReference ref, @NotNull PBXTarget target, @NotNull PBXBuildPhase phase) {
    final PBXBuildFile buildFile = new PBXBuildFile(myFile);
    buildFile.setAttribute("isa", "PBXBuildFile");
    buildFile.setAttribute("fileRef", ref.createReference());
    myFile.addObject(buildFile, null);

    final List<Object> files = new ArrayList<>();
    final List<?> old = phase.getAttribute("files", List.class);
    if (old != null) files.addAll(old);
    files.add(buildFile.createReference());
    phase.setAttribute("files", files);
    myFile.updateBuildFile(ref, buildFile, target, phase);
    return buildFile;
  }

  // Removes the objects, the build files of removed references, and every reference to them.
  public void removeObjects(@NotNull Collection<? extends PBXObject> objects) {
    myFile.removeObjects(objects);
  }
}

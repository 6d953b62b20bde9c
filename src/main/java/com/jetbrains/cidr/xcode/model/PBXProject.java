/*
 * Wraps the root project object: its targets, its main group, and user build settings that come
 * from the companion user file instead of its own attributes.
 */
package com.jetbrains.cidr.xcode.model;

import com.jetbrains.cidr.xcode.Dictionary;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public class PBXProject extends PBXObject {
  public PBXProject(@NotNull PBXProjectFile file) {
    super(file);
  }

  public @NotNull List<PBXTarget> getTargets() {
    return resolveList("targets", PBXTarget.class);
  }

  public @Nullable PBXGroup getMainGroup() {
    return resolveAttribute("mainGroup", PBXGroup.class);
  }

  public @NotNull Dictionary getUserBuildSettings() {
    return myFile.getUserFile().getUserBuildSettings();
  }
}

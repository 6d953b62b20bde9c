/*
 * Wraps a target, following its references to the configuration list, the build phases and the
 * synchronized root groups; getSources collects the file references of its sources phases.
 */
package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PBXTarget extends PBXObject {
  public PBXTarget(@NotNull PBXProjectFile file) {
    super(file);
  }

  public @Nullable String getName() {
    return getString("name");
  }

  public @NotNull List<XCBuildConfiguration> getBuildConfigurations() {
    final XCConfigurationList list = resolveAttribute("buildConfigurationList", XCConfigurationList.class);
    // A missing or dangling configuration list gives a new empty list, as resolveList does.
    return list == null ? new ArrayList<>() : list.getBuildConfigurations();
  }

  public @NotNull List<PBXBuildPhase> getBuildPhases() {
    return resolveList("buildPhases", PBXBuildPhase.class);
  }

  public @NotNull Collection<PBXFileSystemSynchronizedRootGroup> getSynchronizedGroups() {
    return resolveList("fileSystemSynchronizedGroups", PBXFileSystemSynchronizedRootGroup.class);
  }

  public @NotNull Collection<PBXReference> getSources() {
    final List<PBXReference> result = new ArrayList<>();
    for (PBXBuildPhase phase : getBuildPhases()) {
      // Phases are told apart by their isa string; build files with a dangling fileRef are
      // skipped, and a file listed twice appears twice.
      if (!"PBXSourcesBuildPhase".equals(phase.getString("isa"))) continue;
      for (PBXBuildFile buildFile : phase.getFiles()) {
        final PBXReference ref = buildFile.getFileRef();
        if (ref != null) result.add(ref);
      }
    }
    return result;
  }
}

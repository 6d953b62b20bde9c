/*
 * Keeps one workspace per Project in a static concurrent map that each constructor call fills, so
 * getInstance returns the last workspace built for that project, or null before any is built; the
 * workspace then searches its own fixed list of project files.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CoreXcodeWorkspace {
  private static final Map<Project, CoreXcodeWorkspace> ourInstances = new ConcurrentHashMap<>();

  private final List<PBXProjectFile> myProjects;

  public CoreXcodeWorkspace(@NotNull Project project, @NotNull List<PBXProjectFile> projects) {
    // Copied so that later changes to the caller's list do not change which projects findProject
    // searches.
    myProjects = List.copyOf(projects);
    // A second workspace for the same project replaces the first in the map.
    ourInstances.put(project, this);
  }

  public static @Nullable CoreXcodeWorkspace getInstance(@NotNull Project project) {
    return ourInstances.get(project);
  }

  public @Nullable PBXProjectFile findProject(@Nullable VirtualFile xcodeprojDir) {
    for (PBXProjectFile file : myProjects) {
      // Compares with equals on each project's .xcodeproj folder, so a null argument matches
      // nothing and the method returns null.
      if (file.getXcodeProjFile().equals(xcodeprojDir)) return file;
    }
    return null;
  }

  public boolean ensureFilesWritable(@NotNull VirtualFile... files) {
    // Stops at the first read-only file; with no files it returns true.
    for (VirtualFile file : files) {
      if (!file.isWritable()) return false;
    }
    return true;
  }
}

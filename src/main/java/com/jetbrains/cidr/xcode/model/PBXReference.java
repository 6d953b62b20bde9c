/*
 * Gives a reference its file name, its type flags and its path on disk. A path is built by
 * climbing the parent groups through the project file, or by asking a BuildSettingsProvider for
 * the folder of a build-setting source tree. findFile then looks that path up on the local file
 * system.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.vfs.StandardFileSystems;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public class PBXReference extends PBXObject {
  public PBXReference(@NotNull PBXProjectFile file) {
    super(file);
  }

  public static @NotNull PBXReference effectiveTargetMember(@NotNull PBXReference ref) {
    // When the parent group is a variant group, the group is returned in place of the reference
    // itself.
    final PBXGroup parent = ref.myFile.resolveParentObject(ref);
    return parent instanceof PBXVariantGroup ? parent : ref;
  }

  public @Nullable String getFileName() {
    final String name = getString("name");
    final String path = getString("path");
    // A name takes precedence over a path; with only the path "Sources/App/main.m" the result is
    // "main.m", and with neither the result is null.
    return name != null || path == null ? name : Path.of(path).getFileName().toString();
  }

  private @Nullable String getFileType() {
    final String type = getString("lastKnownFileType");
    // lastKnownFileType takes precedence over explicitFileType when both are set.
    return type != null ? type : getString("explicitFileType");
  }

  public boolean isLinkedProject() {
    return "wrapper.pb-project".equals(getFileType());
  }

  public boolean isDirectoryRef() {
    return "folder".equals(getFileType());
  }

  public boolean isAssetCatalog() {
    final String path = getString("path");
    // Also true on the path suffix alone, so a catalog without a file type still counts; the
    // suffix test is case-sensitive.
    return "folder.assetcatalog".equals(getFileType()) || path != null && path.endsWith(".xcassets");
  }

  public @Nullable VirtualFile findFile() {
    return findFile(null);
  }

  public @Nullable VirtualFile findFile(@Nullable BuildSettingsProvider provider) {
    final String path = resolvePath(provider);
    // Refreshes the local file system for the path, so files created since the last scan are
    // found; an unresolved path gives null.
    return path == null ? null : StandardFileSystems.local().refreshAndFindFileByPath(path);
  }

  public @Nullable VirtualFile refreshAndFindFile() {
    return findFile(null);
  }

  public @Nullable String resolvePath() {
    return resolvePath(null);
  }

  // The path relative to the folder of its sourceTree: the parent group's, the base dir's, or a build setting's.
  public @Nullable String resolvePath(@Nullable BuildSettingsProvider provider) {
    final String path = getString("path");
    final String sourceTree = getString("sourceTree", "<group>");
    final String base;
    // A missing sourceTree is read as <group>, so the path is taken relative to the parent group.
    if (sourceTree.equals("<group>")) {
      final PBXGroup parent = myFile.resolveParentObject(this);
      // A reference without a parent group resolves against the project's base folder; otherwise
      // the recursion climbs the chain of groups, each adding its own path.
      base = parent == null ? myFile.getBaseDir().getPath() : parent.resolvePath(provider);
    }
    else if (sourceTree.equals("SOURCE_ROOT")) {
      base = myFile.getBaseDir().getPath();
    }
    else if (sourceTree.equals("<absolute>")) {
      // Absolute paths are returned as stored, without normalising.
      return path;
    }
    else {
      // Other source trees name a build setting, such as SDKROOT; without a provider, or when the
      // setting has no value, the result is null.
      base = provider == null ? null : provider.getBuildSetting(sourceTree);
    }
    // A group without a path returns its base unchanged, so it adds nothing to the path; base
    // /proj/App and path ../Shared/x.m give /proj/Shared/x.m.
    return base == null || path == null ? base : Path.of(base).resolve(path).normalize().toString();
  }
}

/*
 * Resolves a local package from its relativePath against the project's base folder, ignoring
 * sourceTree, the parent groups and the provider.
 */
package com.jetbrains.cidr.xcode.model;

import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

public class XCLocalSwiftPackageReference extends PBXReference {
  public XCLocalSwiftPackageReference(@NotNull PBXProjectFile file) {
    super(file);
  }

  @Override
  public @Nullable String resolvePath(@Nullable BuildSettingsProvider provider) {
    final String path = getString("relativePath");
    // Base /work/proj with relativePath ../Pkg gives /work/Pkg.
    return path == null ? null : Path.of(myFile.getBaseDir().getPath()).resolve(path).normalize().toString();
  }
}

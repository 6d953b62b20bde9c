/*
 * A remote package has no local path, so resolvePath always returns null, and findFile, which
 * calls it, finds nothing.
 */
package com.jetbrains.cidr.xcode.model;

import com.jetbrains.cidr.xcode.frameworks.buildSystem.BuildSettingsProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XCRemoteSwiftPackageReference extends PBXReference {
  public XCRemoteSwiftPackageReference(@NotNull PBXProjectFile file) {
    super(file);
  }

  @Override
  public @Nullable String resolvePath(@Nullable BuildSettingsProvider provider) {
    return null;
  }
}

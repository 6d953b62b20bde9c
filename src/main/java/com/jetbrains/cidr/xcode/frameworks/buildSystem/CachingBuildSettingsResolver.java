/*
 * Implements BuildSettingsProvider for a build configuration that a subclass chooses through the
 * abstract getters, which also expose the project file, target, SDK, architectures and whether SDK
 * and architecture are overridden.
 */
package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import com.intellij.openapi.project.Project;
import com.jetbrains.apple.sdk.ArchitectureValue;
import com.jetbrains.cidr.xcode.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

// Build settings of a configuration: its own first, then those of its base .xcconfig file.
public abstract class CachingBuildSettingsResolver implements BuildSettingsProvider {
  private final @NotNull Project myProject;

  protected CachingBuildSettingsResolver(@NotNull Project project) {
    myProject = project;
  }

  protected abstract @NotNull PBXProjectFile getProjectFile();

  protected abstract PBXTarget getTarget();

  protected abstract XCBuildConfiguration getBuildConfiguration();

  protected abstract AppleSdk getSdk();

  protected abstract @Nullable Set<ArchitectureValue> getArchitectures();

  protected abstract boolean areSdkAndArchitectureOverridden();

  /**
   * Returns null when no configuration is chosen. The fallback to the .xcconfig is taken only when
   * the declared value is absent, so a declared value that is not a String, such as a list of
   * flags, yields null instead of the .xcconfig value.
   */
  @Override
  public @Nullable String getBuildSetting(@NotNull String name) {
    final XCBuildConfiguration configuration = getBuildConfiguration();
    if (configuration == null) return null;
    Object value = configuration.getDeclaredBuildSettingValues().get(name);
    if (value == null) {
      value = configuration.getXCConfigBuildSettingValuesProvider().getDeclaredBuildSettingValues().get(name);
    }
    return value instanceof String s ? s : null;
  }
}

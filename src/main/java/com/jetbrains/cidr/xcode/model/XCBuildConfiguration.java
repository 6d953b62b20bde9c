/*
 * Exposes a configuration's buildSettings dictionary and, built on first use, the settings of the
 * .xcconfig file named by its baseConfigurationReference.
 */
package com.jetbrains.cidr.xcode.model;

import com.jetbrains.cidr.xcode.Dictionary;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XCBuildConfiguration extends PBXObject {
  private @Nullable XCConfigBuildSettingValuesProvider myXCConfigProvider;

  public XCBuildConfiguration(@NotNull PBXProjectFile file) {
    super(file);
  }

  public @NotNull Dictionary getDeclaredBuildSettingValues() {
    final Dictionary settings = getAttribute("buildSettings", Dictionary.class);
    // A missing buildSettings, or one that is not a dictionary, gives a new empty Dictionary on
    // each call, so writes to it are not kept.
    return settings != null ? settings : new Dictionary();
  }

  // Read when the project is loaded and kept until the next load makes new objects.
  public @NotNull XCConfigBuildSettingValuesProvider getXCConfigBuildSettingValuesProvider() {
    if (myXCConfigProvider == null) {
      // A missing or dangling base reference still creates a provider, an empty one, so the lookup
      // is not tried again on later calls.
      myXCConfigProvider = new XCConfigBuildSettingValuesProvider(resolveAttribute("baseConfigurationReference", PBXFileReference.class));
    }
    return myXCConfigProvider;
  }
}

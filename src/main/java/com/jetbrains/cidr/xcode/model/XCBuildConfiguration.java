package com.jetbrains.cidr.xcode.model;

import com.jetbrains.cidr.xcode.Dictionary;

import org.jetbrains.annotations.NotNull;

public class XCBuildConfiguration extends PBXObject {
  public XCBuildConfiguration(@NotNull PBXProjectFile file) {
    super(file);
  }

  public @NotNull Dictionary getDeclaredBuildSettingValues() {
    final Dictionary settings = getAttribute("buildSettings", Dictionary.class);
    return settings != null ? settings : new Dictionary();
  }

  public @NotNull XCConfigBuildSettingValuesProvider getXCConfigBuildSettingValuesProvider() {
    return new XCConfigBuildSettingValuesProvider(resolveAttribute("baseConfigurationReference", PBXFileReference.class));
  }
}

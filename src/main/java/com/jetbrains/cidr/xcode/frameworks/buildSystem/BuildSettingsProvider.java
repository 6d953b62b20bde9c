/*
 * Answers a build setting's value by its name; null means no value.
 */
package com.jetbrains.cidr.xcode.frameworks.buildSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BuildSettingsProvider {
  @Nullable String getBuildSetting(@NotNull String name);
}

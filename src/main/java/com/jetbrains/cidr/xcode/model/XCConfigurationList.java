/*
 * Wraps a configuration list, resolving its buildConfigurations in order and skipping entries that
 * are dangling or not an XCBuildConfiguration.
 */
package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class XCConfigurationList extends PBXObject {
  public XCConfigurationList(@NotNull PBXProjectFile file) {
    super(file);
  }

  public @NotNull List<XCBuildConfiguration> getBuildConfigurations() {
    return resolveList("buildConfigurations", XCBuildConfiguration.class);
  }
}

/*
 * A package product dependency object with only the attribute access that PBXObject provides.
 */
package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

public class XCSwiftPackageProductDependency extends PBXObject {
  public XCSwiftPackageProductDependency(@NotNull PBXProjectFile file) {
    super(file);
  }
}

/*
 * Lists source and header kinds, each with a display name that toString returns and the file
 * extensions that AppleFileTypeManager matches against.
 */
package com.jetbrains.cidr.xcode.frameworks;

import org.jetbrains.annotations.NotNull;

public enum AppleFileType {
  C_SOURCE("C source", "c"),
  CPP_SOURCE("C++ source", "cpp", "cc", "cxx", "c++"),
  OBJC_SOURCE("Objective-C source", "m"),
  OBJCPP_SOURCE("Objective-C++ source", "mm"),
  SWIFT_SOURCE("Swift source", "swift"),
  HEADER("Header", "h", "hpp", "hh", "hxx");

  private final String myDisplayName;
  /**
   * Package-private so AppleFileTypeManager can scan it; entries are lowercase because the manager
   * lowercases the extension before comparing.
   */
  final String[] myExtensions;

  AppleFileType(@NotNull String displayName, String... extensions) {
    myDisplayName = displayName;
    myExtensions = extensions;
  }

  @Override
  public String toString() {
    return myDisplayName;
  }
}

/*
 * The constructor parses the file once, and getDeclaredBuildSettingValues then returns that same
 * Dictionary on every call.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.Dictionary;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

// The settings of a configuration's base .xcconfig file, as read when made: NAME = value lines; empty if it has none.
public final class XCConfigBuildSettingValuesProvider {
  private final @NotNull Dictionary myValues;

  XCConfigBuildSettingValuesProvider(@Nullable PBXFileReference fileReference) {
    myValues = read(fileReference);
  }

  public @NotNull Dictionary getDeclaredBuildSettingValues() {
    return myValues;
  }

  private static @NotNull Dictionary read(@Nullable PBXFileReference fileReference) {
    final Dictionary result = new Dictionary();
    final VirtualFile file = fileReference == null ? null : fileReference.findFile();
    if (file == null) return result;
    try {
      // Splitting on "\n" leaves a "\r" at the end of Windows lines, which trim then removes.
      for (String line : PBXProjectFile.loadFile(file).toString().split("\n")) {
        final int comment = line.indexOf("//");
        final int eq = line.indexOf('=');
        // A line counts only when "=" comes before any "//": "OTHER = -lfoo // note" stores OTHER
        // as "-lfoo", while "// A = B" and "=x" are skipped.
        if (eq > 0 && (comment < 0 || eq < comment)) {
          result.put(line.substring(0, eq).trim(), line.substring(eq + 1, comment < 0 ? line.length() : comment).trim());
        }
      }
    }
    catch (IOException ignored) {
    }
    return result;
  }
}

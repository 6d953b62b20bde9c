/*
 * Describes a container's base, per-user and shared data folders; Helper builds the per-user and
 * shared folders inside a container folder.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

import java.io.File;

public interface XCContainer {
  @NotNull File getContainerBaseDir();

  @NotNull File getUserDataDir();

  @NotNull File getSharedDataDir();

  final class Helper {
    public static @NotNull File getUserDataDir(@NotNull VirtualFile containerDir) {
      // The folder is named from the user.name system property:
      // xcuserdata/<user.name>.xcuserdatad.
      return new File(containerDir.getPath(), "xcuserdata/" + System.getProperty("user.name") + ".xcuserdatad");
    }

    public static @NotNull File getSharedDataDir(@NotNull VirtualFile containerDir) {
      return new File(containerDir.getPath(), "xcshareddata");
    }
  }
}

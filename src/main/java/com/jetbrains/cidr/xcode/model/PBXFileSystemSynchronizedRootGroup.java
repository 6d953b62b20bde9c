/*
 * Gathers the membershipExceptions paths of each exception set that the exceptions attribute
 * points to.
 */
package com.jetbrains.cidr.xcode.model;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PBXFileSystemSynchronizedRootGroup extends PBXReference {
  public PBXFileSystemSynchronizedRootGroup(@NotNull PBXProjectFile file) {
    super(file);
  }

  public @NotNull Collection<String> getExceptions() {
    final List<String> result = new ArrayList<>();
    // Exception sets resolve as plain PBXObject, so any class is accepted; sets without a list and
    // entries that are not Strings are skipped, and a path listed by two sets appears twice.
    for (PBXObject exceptionSet : resolveList("exceptions", PBXObject.class)) {
      final List<?> paths = exceptionSet.getAttribute("membershipExceptions", List.class);
      if (paths == null) continue;
      for (Object path : paths) {
        if (path instanceof String s) result.add(s);
      }
    }
    return result;
  }
}

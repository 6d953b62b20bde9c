/*
 * Indexes by path string, in two maps that keep a key only while something is recorded for it: the
 * references found at a path, and how many associated files it has.
 */
package com.jetbrains.cidr.xcode.model;

import com.intellij.util.SmartList;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// References by path, and per path the count of associated files (inside folder refs, catalogs, data models).
public final class FileRefTree {
  private final Map<String, List<PBXReference>> myReferences = new HashMap<>();
  private final Map<String, Integer> myAssociatedFiles = new HashMap<>();

  public void addReference(@NotNull String path, @NotNull PBXReference ref) {
    // A path can collect several references, and the same reference added twice is stored twice.
    myReferences.computeIfAbsent(path, p -> new SmartList<>()).add(ref);
  }

  public void removeReference(@NotNull String path, @NotNull PBXReference ref) {
    final List<PBXReference> refs = myReferences.get(path);
    // Removes one occurrence only and drops the path once its list is empty; an unknown path or
    // reference changes nothing.
    if (refs != null && refs.remove(ref) && refs.isEmpty()) myReferences.remove(path);
  }

  public void incAssociatedFiles(@NotNull String path) {
    myAssociatedFiles.merge(path, 1, Integer::sum);
  }

  public void decAssociatedFiles(@NotNull String path) {
    // Returning null from computeIfPresent deletes the entry, so a count of 1 disappears instead
    // of becoming 0, and an absent path stays absent.
    myAssociatedFiles.computeIfPresent(path, (p, count) -> count > 1 ? count - 1 : null);
  }
}

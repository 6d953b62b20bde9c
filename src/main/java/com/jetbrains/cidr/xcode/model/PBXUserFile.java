package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.vfs.StandardFileSystems;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.Dictionary;
import com.jetbrains.cidr.xcode.RWAMap;
import com.jetbrains.cidr.xcode.pbxproj.PbxId;
import com.jetbrains.cidr.xcode.pbxproj.PbxReader;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.LinkedHashMap;

// The per-user companion of a project file: <user>.pbxuser in the .xcodeproj folder, in the same format, keyed by the
// project's object ids. A missing file is empty. It has its own lock and modified flag.
public final class PBXUserFile {
  private final @NotNull PBXProjectFile myProjectFile;
  private final @NotNull RWAChecker myRWAChecker = new RWAChecker();
  private final @NotNull RWAMap<PbxId, PBXObject> myObjects = new RWAMap<>(new LinkedHashMap<>(), myRWAChecker);

  public PBXUserFile(@NotNull PBXProjectFile projectFile) {
    myProjectFile = projectFile;
  }

  /**
   * Reads into a fresh map first, so a failed read leaves the current objects untouched. A missing
   * file yields no objects.
   */
  void load() throws IOException {
    final LinkedHashMap<PbxId, PBXObject> objects = PBXProjectFile.createObjectsMap();
    final VirtualFile file = StandardFileSystems.local().refreshAndFindFileByPath(
      myProjectFile.getXcodeProjFile().getPath() + "/" + System.getProperty("user.name") + ".pbxuser");
    if (file != null) {
      PbxReader.readFile(true, PBXProjectFile.loadFile(file), myProjectFile, objects);
    }
    myObjects.clear();
    myObjects.putAll(objects);
  }

  void finishLoading() {
    // Called after load, so that loading's own writes do not count as user modifications.
    myRWAChecker.resetModified();
  }

  void lock() {
    myRWAChecker.lock();
  }

  boolean isModified() {
    return myRWAChecker.isModified();
  }

  // The userBuildSettings of the project object's entry
  @NotNull Dictionary getUserBuildSettings() {
    // Looked up by the project object's id, which keys the user file's entries.
    final PBXObject project = myObjects.get(myProjectFile.getProjectObject().getId());
    final Dictionary settings = project == null ? null : project.getAttribute("userBuildSettings", Dictionary.class);
    // A fresh empty Dictionary when absent; changes to it are not stored anywhere.
    return settings != null ? settings : new Dictionary();
  }
}

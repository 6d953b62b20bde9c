/*
 * Accumulates whether build settings changed; once the flag is set to true, it stays true.
 */
package com.jetbrains.cidr.xcode.model;

public class ProjectFilesChanges {
  private boolean myBuildSettingsChanged;

  public boolean areBuildSettingsChanged() {
    return myBuildSettingsChanged;
  }

  public void addBuildSettingsChange(boolean changed) {
    myBuildSettingsChanged |= changed;
  }
}

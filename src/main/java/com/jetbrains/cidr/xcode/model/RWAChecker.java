package com.jetbrains.cidr.xcode.model;

import com.intellij.openapi.application.ApplicationManager;
import com.jetbrains.cidr.xcode.RWASupport;

// Until lock() the model is private to its loader; after it, reads and writes need the application's access.
// Every write marks the model modified.
public final class RWAChecker implements RWASupport.Checker {
  /**
   * Volatile because the loader and later readers may be on different threads.
   */
  private volatile boolean myLocked;
  private volatile boolean myModified;

  /**
   * One-way: nothing here unlocks.
   */
  public void lock() {
    myLocked = true;
  }

  public void assertLocked() {
    if (!myLocked) throw new IllegalStateException("The project file model is not locked");
  }

  @Override
  public void checkRead() {
    if (myLocked) ApplicationManager.getApplication().assertReadAccessAllowed();
  }

  @Override
  public void checkWrite() {
    if (myLocked) ApplicationManager.getApplication().assertWriteAccessAllowed();
    // Marks modified even before lock, so loading itself sets the flag until resetModified().
    myModified = true;
  }

  public boolean isModified() {
    return myModified;
  }

  public void resetModified() {
    myModified = false;
  }
}

// Stand-in for the IDE host's UI event queue: flushing runs what is queued for the EDT.
package com.intellij.ide;

import com.intellij.openapi.application.ApplicationManager;

public final class IdeEventQueue {
  private static final IdeEventQueue ourInstance = new IdeEventQueue();

  public static IdeEventQueue getInstance() {
    return ourInstance;
  }

  public void flushQueue() {
    ApplicationManager.getApplication().flushQueue();
  }
}

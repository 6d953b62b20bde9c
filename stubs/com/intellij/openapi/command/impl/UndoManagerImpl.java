// Stand-in for the IDE host's undo manager implementation: the global undo limit.
package com.intellij.openapi.command.impl;

public class UndoManagerImpl {
  private static volatile int ourGlobalUndoLimit = 100;

  public static int getGlobalUndoLimit() {
    return ourGlobalUndoLimit;
  }

  // Stand-in only: a test lowers the limit.
  public static void setGlobalUndoLimit(int limit) {
    ourGlobalUndoLimit = limit;
  }
}

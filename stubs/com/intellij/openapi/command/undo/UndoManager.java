// Stand-in for the IDE host's undo manager of a project: an undo stack of at most the global undo limit.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.command.impl.UndoManagerImpl;
import com.intellij.openapi.project.Project;

import java.util.ArrayDeque;
import java.util.Deque;

public class UndoManager {
  private final Deque<UndoableAction> myUndoStack = new ArrayDeque<>();

  public static UndoManager getInstance(Project project) {
    return project.getService(UndoManager.class);
  }

  public void undoableActionPerformed(UndoableAction action) {
    myUndoStack.push(action);
    while (myUndoStack.size() > UndoManagerImpl.getGlobalUndoLimit()) myUndoStack.removeLast();
  }

  // Stand-in only: undoes the last action.
  public void undo() {
    UndoableAction action = myUndoStack.poll();
    if (action != null) action.undo();
  }
}

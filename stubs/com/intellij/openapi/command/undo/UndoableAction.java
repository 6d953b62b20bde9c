// Stand-in for the IDE host's undoable action.
package com.intellij.openapi.command.undo;

public interface UndoableAction {
  void undo();

  void redo();
}

package com.jetbrains.rider.spellChecker

import com.intellij.openapi.command.undo.UndoableAction
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.model.RdAddWordUndoRedoHandler

/** Undo of a word the backend added for [files]: undo and redo go to the backend's handler until it expires. */
class AddWordUndoableAction(private val handler: RdAddWordUndoRedoHandler, val files: Array<VirtualFile>) : UndoableAction {
  override fun undo() {
    // Once the handler has expired, undo and redo do nothing instead of firing at the backend.
    if (!handler.expired.value) handler.undo.fire(Unit)
  }

  override fun redo() {
    if (!handler.expired.value) handler.redo.fire(Unit)
  }
}

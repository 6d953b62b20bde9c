// Stand-in for the IDE host's logical position in an editor: a line.
package com.intellij.openapi.editor;

public class LogicalPosition {
  public final int line;

  public LogicalPosition(int line) {
    this.line = line;
  }
}

// Stand-in for the IDE host's text editor: a document shown with a caret.
package com.intellij.openapi.editor;

public interface Editor {
  Document getDocument();

  LogicalPosition offsetToLogicalPosition(int offset);
}

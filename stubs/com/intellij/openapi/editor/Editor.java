// Stand-in for the IDE host's text editor: a document shown with a caret, with user data.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

public interface Editor extends UserDataHolder {
  Document getDocument();

  LogicalPosition offsetToLogicalPosition(int offset);

  default Project getProject() {
    return null;
  }
}

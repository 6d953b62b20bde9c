// Stand-in for the IDE host's document: the text being edited, split into lines, with user data and a modification stamp.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.UserDataHolder;

public interface Document extends UserDataHolder {
  int getLineStartOffset(int line);

  CharSequence getImmutableCharSequence();

  default int getTextLength() {
    return getImmutableCharSequence().length();
  }

  /** Changes with every change of the text; a text that never changes keeps 0. */
  default long getModificationStamp() {
    return 0;
  }
}

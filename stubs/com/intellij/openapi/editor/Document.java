// Stand-in for the IDE host's document: the text being edited, split into lines.
package com.intellij.openapi.editor;

public interface Document {
  int getLineStartOffset(int line);

  CharSequence getImmutableCharSequence();
}

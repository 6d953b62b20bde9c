// Stand-in for the IDE host's text segment: a start and an end offset.
package com.intellij.openapi.util;

public interface Segment {
  int getStartOffset();

  int getEndOffset();
}

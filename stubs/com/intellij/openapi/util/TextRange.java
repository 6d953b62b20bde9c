// Stand-in for the IDE host's text range: an immutable [start, end) pair of offsets.
package com.intellij.openapi.util;

public class TextRange implements Segment {
  private final int myStartOffset;
  private final int myEndOffset;

  /**
   * The offsets are not checked here; the host's constructor rejects a negative start or a start
   * after the end.
   */
  public TextRange(int startOffset, int endOffset) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  public static TextRange create(int startOffset, int endOffset) {
    return new TextRange(startOffset, endOffset);
  }

  @Override
  public int getStartOffset() {
    return myStartOffset;
  }

  @Override
  public int getEndOffset() {
    return myEndOffset;
  }

  public int getLength() {
    return myEndOffset - myStartOffset;
  }

  public boolean contains(Segment segment) {
    return myStartOffset <= segment.getStartOffset() && segment.getEndOffset() <= myEndOffset;
  }

  /** The common part, empty where the ranges touch, or null where they are apart. */
  public TextRange intersection(TextRange range) {
    int start = Math.max(myStartOffset, range.myStartOffset);
    int end = Math.min(myEndOffset, range.myEndOffset);
    return start <= end ? new TextRange(start, end) : null;
  }

  public TextRange shiftLeft(int delta) {
    return new TextRange(myStartOffset - delta, myEndOffset - delta);
  }

  public String replace(String original, String replacement) {
    return original.substring(0, myStartOffset) + replacement + original.substring(myEndOffset);
  }

  public String substring(String str) {
    return str.substring(myStartOffset, myEndOffset);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TextRange && ((TextRange)o).myStartOffset == myStartOffset && ((TextRange)o).myEndOffset == myEndOffset;
  }

  @Override
  public int hashCode() {
    return myStartOffset * 31 + myEndOffset;
  }

  @Override
  public String toString() {
    return "(" + myStartOffset + "," + myEndOffset + ")";
  }
}

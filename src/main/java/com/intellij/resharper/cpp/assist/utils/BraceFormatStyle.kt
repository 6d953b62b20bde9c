package com.intellij.resharper.cpp.assist.utils

/** Where a `{` goes: at the end of the line that opens the block, or on the next line. */
enum class BraceFormatStyle {
  /**
   * END_OF_LINE keeps the brace on the header line, as in if (x) {.
   */
  END_OF_LINE,
  NEXT_LINE
}

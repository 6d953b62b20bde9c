package com.intellij.cidr.cpp.util

/** A string literal split up: its prefix, the delimiter of a raw literal, and its contents as written in the source. */
open class CidrStringLiteral(val prefix: CidrStringLiteralPrefix, val contents: String, val delimiter: String) {
  /** Where the contents start in the literal's text. */
  val contentsStart: Int get() = prefix.prefix.length + 1 + if (prefix.isRaw) delimiter.length + 1 else 0
}

/** The encoding prefix of a string literal: "", L, u8, u, U or @, and their raw forms ending in R. */
data class CidrStringLiteralPrefix(val prefix: String) {
  /**
   * Any prefix ending in R counts as raw, so R alone and u8R both do, while @ and the empty prefix
   * do not.
   */
  val isRaw: Boolean get() = prefix.endsWith("R")
}

package com.intellij.cidr.cpp.util

import com.intellij.psi.tree.TokenSet

/** What a language's string literals are made of: their token types, their prefixes, and how a literal is built. */
class CidrStringCodec<T : CidrStringLiteral>(
  val allLiterals: TokenSet,
  private val literalFactory: (CidrStringLiteralPrefix, String, String) -> T,
  val prefixes: Set<String> = setOf("", "L", "u8", "u", "U", "R", "LR", "u8R", "uR", "UR", "@")
) {
  /**
   * The factory gets the prefix, the contents as written, and the raw delimiter, which is empty
   * for a non-raw literal.
   */
  fun createLiteral(prefix: CidrStringLiteralPrefix, contents: String, delimiter: String): T = literalFactory(prefix, contents, delimiter)
}

/*
 * Each property makes a new IElementType whenever a provider is constructed, so types from two
 * providers are separate objects even where their names match.
 */
package com.intellij.cidr.cpp.lexer

import com.intellij.psi.tree.IElementType

/** The token types OCLexer emits; each language support hands in its own instance. */
class CidrTokenTypeProvider {
  val WHITE_SPACE = IElementType("WHITE_SPACE")
  val NEW_LINE = IElementType("NEW_LINE")
  val EOL_COMMENT = IElementType("EOL_COMMENT")
  val BLOCK_COMMENT = IElementType("BLOCK_COMMENT")
  val KEYWORD = IElementType("KEYWORD")
  val IDENTIFIER = IElementType("IDENTIFIER")
  val NUMBER = IElementType("NUMBER")
  val CHARACTER_LITERAL = IElementType("CHARACTER_LITERAL")
  val STRING_LITERAL = IElementType("STRING_LITERAL")
  val RAW_STRING_LITERAL = IElementType("RAW_STRING_LITERAL")
  val HEADER_PATH = IElementType("HEADER_PATH")
  val OPERATOR = IElementType("OPERATOR")
  val BAD_CHARACTER = IElementType("BAD_CHARACTER")
  /** `#` and the directive's name. */
  val DIRECTIVE = IElementType("DIRECTIVE")
  val DIRECTIVE_CONTENT = IElementType("DIRECTIVE_CONTENT")
  val PRAGMA_DIRECTIVE_CONTENT = IElementType("PRAGMA_DIRECTIVE_CONTENT")
  /**
   * Used for the rest of the line after include, import and include_next.
   */
  val INCLUDE_DIRECTIVE_CONTENT = IElementType("INCLUDE_DIRECTIVE_CONTENT")
}

package com.intellij.resharper.cpp.lexer

import com.intellij.psi.tree.IElementType

/**
 * Token kinds of the C++ lexer. Every word, keyword or not, is an [IDENTIFIER]; keywords are told apart by text.
 */
object CppLexerTokenNodeTypes {
  /** Punctuator text to its token type; the lexer takes the longest match, and `>>` is never one token. */
  val PUNCTUATORS = LinkedHashMap<String, IElementType>()
  /**
   * Registers in PUNCTUATORS as a side effect, so that map must be declared above every call; a
   * repeated text replaces the earlier type.
   */
  private fun punctuator(text: String, name: String = text) = IElementType(name).also { PUNCTUATORS[text] = it }

  /** Directive word to its token type. */
  val DIRECTIVE_WORDS = LinkedHashMap<String, IElementType>()
  /**
   * The type is named after the upper-cased word, so if gives IF_DIRECTIVE.
   */
  private fun directive(word: String) = IElementType(word.uppercase() + "_DIRECTIVE").also { DIRECTIVE_WORDS[word] = it }

  val WHITE_SPACE = IElementType("WHITE_SPACE")
  val NEW_LINE = IElementType("NEW_LINE")
  val END_OF_LINE_COMMENT = IElementType("END_OF_LINE_COMMENT")
  val BLOCK_COMMENT = IElementType("BLOCK_COMMENT")
  val IDENTIFIER = IElementType("IDENTIFIER")
  val NUMERIC_LITERAL = IElementType("NUMERIC_LITERAL")
  val STRING_LITERAL = IElementType("STRING_LITERAL")
  val CHARACTER_LITERAL = IElementType("CHARACTER_LITERAL")
  val BAD_CHARACTER = IElementType("BAD_CHARACTER")
  /** The rest of a directive's logical line, right after the directive token. */
  val CODE_DIRECTIVE_CONTENT = IElementType("CODE_DIRECTIVE_CONTENT")

  val LPAR = punctuator("(", "LPAR")
  val RPAR = punctuator(")", "RPAR")
  val LBRACKET = punctuator("[", "LBRACKET")
  val RBRACKET = punctuator("]", "RBRACKET")
  val LBRACE = punctuator("{", "LBRACE")
  val RBRACE = punctuator("}", "RBRACE")
  val SEMICOLON = punctuator(";", "SEMICOLON")
  val COLON = punctuator(":", "COLON")
  val COLON2X = punctuator("::", "COLON2X")
  val DEREF = punctuator("->", "DEREF")
  val AND = punctuator("&", "AND")
  val ANDAND = punctuator("&&", "ANDAND")
  val EQ = punctuator("=", "EQ")
  val LT = punctuator("<", "LT")
  val LTEQ = punctuator("<=", "LTEQ")
  val GT = punctuator(">", "GT")
  /**
   * Runs in declaration order, before LEXER_ALL_OPERATORS is built, so that set includes these. No
   * entry may be longer than three chars, the most the lexer tries.
   */
  init {
    "... ->* <<= >>= >= << == != || ++ -- += -= *= /= %= &= |= ^= .* ## # , . ? ~ ! + - * / % ^ |".split(' ').forEach { punctuator(it) }
  }

  /** Operator punctuators, without the brackets, braces and `;`. */
  val LEXER_ALL_OPERATORS: Set<IElementType> = PUNCTUATORS.values.toSet() - setOf(LPAR, RPAR, LBRACKET, RBRACKET, LBRACE, RBRACE, SEMICOLON)

  val IF_DIRECTIVE = directive("if")
  val IFDEF_DIRECTIVE = directive("ifdef")
  val IFNDEF_DIRECTIVE = directive("ifndef")
  val ELIF_DIRECTIVE = directive("elif")
  val ELIFDEF_DIRECTIVE = directive("elifdef")
  val ELIFNDEF_DIRECTIVE = directive("elifndef")
  val ELSE_DIRECTIVE = directive("else")
  val ENDIF_DIRECTIVE = directive("endif")
  init {
    "define undef include include_next import pragma error warning line".split(' ').forEach { directive(it) }
  }
  /** A `#` line with no known directive word. */
  val OTHER_DIRECTIVE = IElementType("DIRECTIVE")

  val IF_DIRECTIVES: Set<IElementType> = setOf(IF_DIRECTIVE, IFDEF_DIRECTIVE, IFNDEF_DIRECTIVE)
  val ELIF_DIRECTIVES: Set<IElementType> = setOf(ELIF_DIRECTIVE, ELIFDEF_DIRECTIVE, ELIFNDEF_DIRECTIVE)
  val ELSE_DIRECTIVES: Set<IElementType> = ELIF_DIRECTIVES + ELSE_DIRECTIVE
  /**
   * OTHER_DIRECTIVE is not in DIRECTIVE_WORDS, so it is added here.
   */
  val DIRECTIVES: Set<IElementType> = DIRECTIVE_WORDS.values.toSet() + OTHER_DIRECTIVE
}

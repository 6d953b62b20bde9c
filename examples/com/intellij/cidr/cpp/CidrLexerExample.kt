/*
 * Lexes a short source text that contains directives and prints each token type with its text,
 * with newlines escaped. It then applies four edits to string literal expressions built by hand
 * from leaf elements and prints the text before and after each edit. The lexing loop stops when
 * tokenType becomes null, which marks the end of the token stream.
 */
package com.intellij.cidr.cpp

import com.intellij.cidr.cpp.lexer.CidrTokenTypeProvider
import com.intellij.cidr.cpp.lexer.OCLexerWithDirectives
import com.intellij.cidr.cpp.psi.CppStringLiteralExpression
import com.intellij.openapi.util.TextRange
import com.intellij.psi.impl.source.tree.CompositeElement
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.tree.IElementType

// The host's part: lexes a few lines with directives, then edits string literals as injected-language editing does.
fun main() {
  val types = CidrTokenTypeProvider()
  val lexer = OCLexerWithDirectives.createDefault(types)
  val text = "#include <stdio.h>\n#pragma once\n#define MAX 10\nint x = MAX; // done\n"
  lexer.start(text)
  while (lexer.tokenType != null) {
    println("${lexer.tokenType} '${text.substring(lexer.tokenStart, lexer.tokenEnd).replace("\n", "\\n")}'")
    lexer.advance()
  }

  val expressionType = IElementType("STRING_LITERAL_EXPRESSION")
  // Wraps the given leaves in one composite node of a made-up element type, so the literal
  // expression has a tree to edit.
  fun expression(vararg leaves: LeafElement) = CppStringLiteralExpression(CompositeElement(expressionType, *leaves), types)
  // Text that starts with R is typed as a raw string literal, and any other text as a plain string
  // literal.
  fun literal(text: String) = LeafElement(if (text.startsWith("R")) types.RAW_STRING_LITERAL else types.STRING_LITERAL, text)
  fun edit(expression: CppStringLiteralExpression, segment: TextRange, newContent: String, unreliable: Boolean = false) {
    val before = expression.text
    expression.changeContentAtSegment(segment, newContent, unreliable)
    println("$before + $newContent -> ${expression.text}")
  }
  // In u8"abc" the prefix and quote occupy offsets 0 to 2, so the range 3 to 6 is the content abc;
  // the new content contains a quote character.
  edit(expression(literal("u8\"abc\"")), TextRange(3, 6), "x\"y")
  edit(expression(literal("R\"(raw)\"")), TextRange(3, 6), "a\"b\\n")
  edit(expression(literal("L\"x\\n\"")), TextRange(2, 5), "y\\tz", unreliable = true)
  // Two literals joined by whitespace: the range 0 to 9 covers "ab", the space and "cd", so one
  // edit spans three leaves.
  edit(expression(literal("\"ab\""), LeafElement(types.WHITE_SPACE, " "), literal("\"cd\"")), TextRange(0, 9), "\"ab\" \"xd\"")
}

/*
 * Helpers that read the lexer's current token as a snapshot of its type and text, and then
 * classify it. A weak keyword is an identifier token whose text is in the given set. Whitespace
 * and comments are recognized by token type alone.
 */
package com.intellij.resharper.cpp.assist

import com.intellij.psi.tree.IElementType
import com.intellij.resharper.cpp.lexer.CachingLexer
import com.intellij.resharper.cpp.lexer.CppLexerTokenNodeTypes

/** A snapshot of one token; [tokenType] is null outside the tokens. */
data class CppTokenData(val tokenType: IElementType?, val text: String)

/**
 * Outside the tokens the type is null and the text is empty, so such a snapshot never counts as a
 * weak keyword.
 */
val CachingLexer.tokenData: CppTokenData
  get() = CppTokenData(tokenType, tokenText)

fun isWeakKeyword(tokenData: CppTokenData, keywords: Set<String>): Boolean =
  tokenData.tokenType == CppLexerTokenNodeTypes.IDENTIFIER && tokenData.text in keywords

fun isWeakKeyword(lexer: CachingLexer, keywords: Set<String>): Boolean = isWeakKeyword(lexer.tokenData, keywords)

/** Horizontal white space and newlines. */
fun isWhitespace(type: IElementType): Boolean =
  type == CppLexerTokenNodeTypes.WHITE_SPACE || type == CppLexerTokenNodeTypes.NEW_LINE

fun isComment(type: IElementType): Boolean =
  type == CppLexerTokenNodeTypes.END_OF_LINE_COMMENT || type == CppLexerTokenNodeTypes.BLOCK_COMMENT

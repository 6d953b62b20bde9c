package com.intellij.resharper.cpp.assist

import com.intellij.psi.tree.IElementType
import com.intellij.resharper.cpp.lexer.CachingLexer
import com.intellij.resharper.cpp.lexer.CppLexerTokenNodeTypes

/**
 * Lexer moves of the typing assist. Each skip steps at least once, then on over what it skips; it ends on the next
 * token in its direction, or outside the tokens.
 */
object CppTypingAssistUtil {
  private fun skip(lexer: CachingLexer, step: Int, skipped: (IElementType) -> Boolean) {
    // The do-while always moves at least once, so a skip that starts on a skipped token still
    // leaves it. At either end the cursor stays outside the tokens, and the null type ends the
    // loop.
    do lexer.advance(step) while (lexer.tokenType?.let(skipped) == true)
  }

  private fun isWhitespaceOrComment(type: IElementType) = isWhitespace(type) || isComment(type)

  fun skipWhitespacesAndCommentsBack(lexer: CachingLexer) = skip(lexer, -1, ::isWhitespaceOrComment)

  fun skipWhitespacesAndCommentsForward(lexer: CachingLexer) = skip(lexer, 1, ::isWhitespaceOrComment)

  fun skipWhitespacesBack(lexer: CachingLexer) = skip(lexer, -1, ::isWhitespace)

  fun skipWhitespacesForward(lexer: CachingLexer) = skip(lexer, 1, ::isWhitespace)

  /** Stops on a newline. */
  fun skipWhitespacesForwardUntilNewLine(lexer: CachingLexer) = skip(lexer, 1) { it == CppLexerTokenNodeTypes.WHITE_SPACE }

  /** Stops on a newline. */
  fun skipWhitespacesBackwardUntilNewLine(lexer: CachingLexer) = skip(lexer, -1) { it == CppLexerTokenNodeTypes.WHITE_SPACE }

  /** From `)`, `]` or `}` to the token before its opener, whitespace and comments skipped. */
  fun skipParensBack(lexer: CachingLexer) {
    // On any other token the lexer does not move.
    when (lexer.tokenType) {
      CppLexerTokenNodeTypes.RPAR -> skipParensBack(lexer, CppLexerTokenNodeTypes.LPAR, CppLexerTokenNodeTypes.RPAR, 1)
      CppLexerTokenNodeTypes.RBRACKET -> skipParensBack(lexer, CppLexerTokenNodeTypes.LBRACKET, CppLexerTokenNodeTypes.RBRACKET, 1)
      CppLexerTokenNodeTypes.RBRACE -> skipParensBack(lexer, CppLexerTokenNodeTypes.LBRACE, CppLexerTokenNodeTypes.RBRACE, 1)
    }
  }

  /** @param depth the closers passed and not yet matched, the current token included when it is one */
  fun skipParensBack(lexer: CachingLexer, lParen: IElementType, rParen: IElementType, depth: Int) {
    // When the count reaches zero the cursor is on the matching opener. With no opener the walk
    // stops before the first token, and the final skip leaves it there.
    var open = depth
    while (open > 0 && lexer.tokenType != null) {
      lexer.advance(-1)
      when (lexer.tokenType) {
        rParen -> open++
        lParen -> open--
      }
    }
    skipWhitespacesAndCommentsBack(lexer)
  }

  /** From `(`, `[` or `{` to the token just after its closer. */
  fun skipParensForward(lexer: CachingLexer) {
    val lParen = lexer.tokenType
    val rParen = when (lParen) {
      CppLexerTokenNodeTypes.LPAR -> CppLexerTokenNodeTypes.RPAR
      CppLexerTokenNodeTypes.LBRACKET -> CppLexerTokenNodeTypes.RBRACKET
      CppLexerTokenNodeTypes.LBRACE -> CppLexerTokenNodeTypes.RBRACE
      else -> return
    }
    var open = 1
    while (open > 0 && lexer.tokenType != null) {
      lexer.advance()
      when (lexer.tokenType) {
        lParen -> open++
        rParen -> open--
      }
    }
    // Steps past the closer. When none was found the cursor is already past the last token and
    // stays there.
    lexer.advance()
  }

  /** From `#else` or `#elif` back over the branches before it to the token before their `#if`. */
  fun skipPPBlockBack(lexer: CachingLexer) {
    var nested = 0
    while (lexer.tokenType != null) {
      lexer.advance(-1)
      val type = lexer.tokenType
      // nested counts the #endif passed. An #if ends the walk only when none is pending; otherwise
      // it uses one up. #elif and #else are passed over.
      if (type == CppLexerTokenNodeTypes.ENDIF_DIRECTIVE) nested++
      else if (type in CppLexerTokenNodeTypes.IF_DIRECTIVES && nested-- == 0) break
    }
    // A directive is only lexed at a line start, so the token before #if is a newline or leading
    // whitespace, or there is none.
    lexer.advance(-1)
  }

  /**
   * The lexer makes every keyword an identifier, so the provider filters keywords out by text.
   */
  fun isLikelyIdentifier(tokenData: CppTokenData, keywordsProvider: ICppWeakKeywordsProvider): Boolean =
    tokenData.tokenType == CppLexerTokenNodeTypes.IDENTIFIER && !keywordsProvider.isKeyword(tokenData.text)
}

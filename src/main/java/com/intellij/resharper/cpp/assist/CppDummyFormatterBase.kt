/*
 * Heuristics for C++ typing assistance that classify an opening brace and work out line indents by
 * walking a CachingLexer over the source tokens. They sort a brace into class body, namespace,
 * function or lambda body, and spot case labels and access specifiers. Most public checks record
 * lexer.currentPosition and restore it in a finally block, so the caller's lexer ends where it
 * started however the check returns. The skip helpers and getBaseIndentBeforeToken do move the
 * lexer and leave it moved. Indents come first from context.tryGetLineIndent; only when that
 * yields null is the leading text of the document line read.
 */
package com.intellij.resharper.cpp.assist

import com.intellij.openapi.util.TextRange
import com.intellij.psi.tree.IElementType
import com.intellij.resharper.cpp.assist.utils.BraceFormatStyle
import com.intellij.resharper.cpp.lexer.CachingLexer
import com.intellij.resharper.cpp.lexer.CppLexerTokenNodeTypes

/**
 * This is simple way to format code
 * It does correct formating only in some simple situations
 */
object CppDummyFormatterBase {
  private data class SourceInfo(var rangeBeforeRbrace: TextRange,
                                var rangeAfterLbrace: TextRange,
                                var rangeBeforeLbrace: TextRange,
                                var oneLineRangeBeforeLbrace: TextRange,
                                var hasNewLineBeforeLbrace: Boolean,
                                var hasNewLineBeforeRbrace: Boolean,
                                var hasNewLineImmediatelyBeforeLbrace: Boolean)

  /**
   * * baseIndent -- is intend of code after formatting
   * * braceStyle -- recommended brace style
   * * formattingDisabled -- should the dummy formatter be disabled?
   * * outdent -- add to base indent one IndentSize unit
   * * outdentFirstLine -- add to base indent one IndentSize unit for the first line
   * * dontRemoveNewLineBeforeLBrace -- do not remove new line before lbrace
   * * dontInsertNewLineBeforeLBrace -- do not insert new line before lbrace
   * * dontInsertNewLineAfterLBrace -- do not insert new line after lbrace
   * * dontInsertNewLineBeforeRBrace -- do not insert new line before rbrace
   * * alwaysInsertNewLine -- If there is nothing between braces insert newline to place cursor
   * * dontIndentBraces -- when inserting new braces do not indent it
   */
  data class ReplaceInfo(val baseIndent: String,
                         val firstLineIndent: String?,
                         val braceStyle: BraceFormatStyle,
                         val formattingDisabled: Boolean,
                         val outdent: Boolean,
                         val outdentFirstLine: Boolean,
                         var dontRemoveNewLineBeforeLBrace: Boolean,
                         var dontInsertNewLineBeforeLBrace: Boolean,
                         var dontInsertNewLineAfterLBrace: Boolean,
                         var dontInsertNewLineBeforeRBrace: Boolean,
                         var alwaysInsertNewLine: Boolean,
                         var dontIndentBraces: Boolean) {
    /**
     * Short form used when only indent, style and the disabled flag matter: the four dont* flags
     * become false, alwaysInsertNewLine becomes true and dontIndentBraces becomes false.
     */
    constructor(indent: String,
                firstLineIndent: String?,
                style: BraceFormatStyle,
                disableFormatting: Boolean,
                outdent: Boolean = false,
                outdentFirstLine: Boolean = false) : this(indent, firstLineIndent, style, disableFormatting, outdent, outdentFirstLine, false, false, false, false, true, false)

    /**
     * No first-line indent, formatting enabled and no outdent of either kind; the remaining flags
     * take the defaults of the constructor above.
     */
    constructor(indent: String, style: BraceFormatStyle) : this(indent, null, style, false, false, false)
  }

  /**
   * Moves the lexer forward past whitespace and comments and does not restore it, so the indent
   * returned is for the line of the first real token at or after the current position.
   */
  private fun getIndentAfterWhitespace(context: CppDummyFormatterContext, lexer: CachingLexer): CharSequence {
    CppTypingAssistUtil.skipWhitespacesAndCommentsForward(lexer)
    return getLineIndentAtToken(context, lexer)
  }

  /**
   * Returns the leading indent of the line holding the current token. As a side effect the lexer
   * is left on that line's first non-whitespace token when the cached indent is absent.
   */
  private fun getLineIndentAtToken(context: CppDummyFormatterContext, lexer: CachingLexer): CharSequence {
    val document = context.document
    val line = context.editor.offsetToLogicalPosition(lexer.tokenStart).line
    val lineIndent = context.tryGetLineIndent(line)
    if (lineIndent != null) {
      return lineIndent
    }
    // No cached indent, so the indent is read from the document: go to the token at line start,
    // step over a leading whitespace token, and take the text between line start and that token.
    val lineStart = document.getLineStartOffset(line)
    lexer.findTokenAt(lineStart)
    var tokenType = lexer.tokenType
    if (tokenType != null && isWhitespace(tokenType)) {
      CppTypingAssistUtil.skipWhitespacesForward(lexer)
    }
    return document.immutableCharSequence.subSequence(lineStart, lexer.tokenStart)
  }

  /**
   * Skips backward only when sitting on whitespace or a comment; on any other token the lexer is
   * left untouched.
   */
  fun skipWhitespaceAndCommentsBackIfAny(lexer: CachingLexer) {
    val type = lexer.tokenType
    if (type != null && (isWhitespace(type) || isComment(type))) {
      CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
    }
  }

  /**
   * Walks backward to the nearest unmatched LBRACE, meaning the brace that encloses the start
   * position. It ends with tokenType null if the buffer start is reached first, so callers compare
   * the token with LBRACE afterwards.
   */
  fun skipBackToLBrace(lexer: CachingLexer) {
    var type = lexer.tokenType
    while (type != null && type != CppLexerTokenNodeTypes.LBRACE) {
      // At an #else-type directive, the preprocessor block is skipped as a whole, so braces from
      // only one branch of the conditional are counted.
      if (CppLexerTokenNodeTypes.ELSE_DIRECTIVES.contains(type))
        CppTypingAssistUtil.skipPPBlockBack(lexer)
      else if (type == CppLexerTokenNodeTypes.RBRACE)
        // A closing brace met on the way back is a finished inner block; it is jumped over as one
        // balanced group so its opening brace is not taken as the enclosing one.
        CppTypingAssistUtil.skipParensBack(lexer)
      else
        lexer.advance(-1)
      type = lexer.tokenType
    }
  }

  /**
   * Computes the indent of the line on which the token at tokenPos logically begins. It uses
   * context.cachingLexer and leaves that lexer moved.
   */
  fun getBaseIndentBeforeToken(context: CppDummyFormatterContext, tokenPos: Int): String {
    val lexer = context.cachingLexer
    var tokenPosInSourceFile = tokenPos
    // An offset at or past the end of the buffer is clamped to the last character. For an empty
    // buffer the clamped value is -1, and "" is returned.
    if (lexer.bufferSequence.length <= tokenPos)
      tokenPosInSourceFile = lexer.bufferSequence.length - 1
    if (tokenPosInSourceFile < 0) return ""
    lexer.findTokenAt(tokenPosInSourceFile)
    if (lexer.tokenStart < 0) return ""
    val editor = context.editor
    val document = editor.document
    val line = context.editor.offsetToLogicalPosition(lexer.tokenStart).line
    lexer.findTokenAt(document.getLineStartOffset(line))
    val tokenType = lexer.tokenType
    // If the token found at line start is not whitespace but starts on an earlier line, it spans
    // the line break, for example a multi-line comment. The indent is then taken from the line
    // where that token begins, by recursion.
    if (tokenType != null && !isWhitespace(tokenType) && editor.offsetToLogicalPosition(lexer.tokenStart).line < line) {
      return getBaseIndentBeforeToken(context, lexer.tokenStart)
    }
    val indent = context.tryGetLineIndent(line)
    if (indent != null) {
      return indent
    }
    // From here the token at line start must exist in order to tell whitespace from code.
    if (tokenType == null) throw IllegalArgumentException("Lexer.TokenType may not be null")
    if (isWhitespace(tokenType)) {
      CppTypingAssistUtil.skipWhitespacesForward(lexer)
    }
    // The line start is recomputed from the token reached after skipping whitespace, so the
    // substring always runs from the start of that token's own line.
    val lineStart = document.getLineStartOffset(editor.offsetToLogicalPosition(lexer.tokenStart).line)
    return document.immutableCharSequence.subSequence(lineStart, lexer.tokenStart).toString()
  }

  /**
   * Peeks forward past whitespace to see whether a preprocessor directive follows, restoring the
   * lexer afterwards. Both outcomes yield NEXT_LINE style with formattingDisabled set and no
   * first-line indent.
   */
  fun detectBraceStyle(context: CppDummyFormatterContext, lexer: CachingLexer, baseIndent: String, useFirstLineForIndent: Boolean = true, calculateOnlyBraceStyle: Boolean = false): ReplaceInfo {
    val formatterSettings = context.formatterSettings
    val firstLineIndent: String? = null

    val position = lexer.currentPosition
    try {
      // this part is valid only if braces currently start on a new line
      CppTypingAssistUtil.skipWhitespacesForward(lexer)
      if (lexer.tokenType != null && CppLexerTokenNodeTypes.DIRECTIVES.contains(lexer.tokenType)) {
        return ReplaceInfo(baseIndent, firstLineIndent, BraceFormatStyle.NEXT_LINE, true)
      }
    }
    finally {
      lexer.restore(position)
    }
    return ReplaceInfo(baseIndent, firstLineIndent, BraceFormatStyle.NEXT_LINE, true)
  }

  data class CheckIndentBeforeAccessSpecifierResult(val outdentAccessSpecifier: Boolean,
                                                    val accessSpecifierIndent: String)

  /**
   * @param lexer is supposed to point to the first token of line
   */
  fun checkIndentBeforeAccessSpecifierDoNotCheckKeyword(context: CppDummyFormatterContext, lexer: CachingLexer): CheckIndentBeforeAccessSpecifierResult? {
    val position = lexer.currentPosition
    try {
      // Finds the enclosing brace of the current line; only a class-body brace makes the line an
      // access-specifier position.
      skipBackToLBrace(lexer)
      if (looksLikeClassBodyLBrace(lexer, context.keywordsProvider)) {
        // The access specifier is outdented to the indent of the line holding the class's opening
        // brace; for example, a brace on a line indented four spaces gives "    ".
        return CheckIndentBeforeAccessSpecifierResult(true, getBaseIndentBeforeToken(context, lexer.tokenStart))
      }

      return null;
    }
    finally {
      lexer.restore(position)
    }
  }

  /**
  * @param lexer is supposed to point to the first token of line
  */
  fun checkIndentBeforeAccessSpecifier(context: CppDummyFormatterContext, lexer: CachingLexer): CheckIndentBeforeAccessSpecifierResult? {
    // Only a line whose first token is one of the ACCESS_SPECIFIERS weak keywords is examined
    // further.
    if (isWeakKeyword(lexer, CppWeakKeywords.ACCESS_SPECIFIERS)) {
      return checkIndentBeforeAccessSpecifierDoNotCheckKeyword(context, lexer)
    }

    return null
  }

  /**
  * @param lexer is supposed to point to the first token of line
    * If the line does not start with `case` or `default:` returns false.
  */
  fun checkIndentBeforeCase(context: CppDummyFormatterContext, lexer: CachingLexer): Boolean {
    val position = lexer.currentPosition
    try {
      val tokenData = lexer.tokenData

      // `case` counts at once.
      var isCaseOrDefault = isWeakKeyword(tokenData, CppWeakKeywords.CASE)
      // `default` counts only when a colon follows, which separates a `default:` label from other
      // uses of the keyword, such as `= default`.
      if (isWeakKeyword(tokenData, CppWeakKeywords.DEFAULT)) {
        CppTypingAssistUtil.skipWhitespacesAndCommentsForward(lexer)
        isCaseOrDefault = lexer.tokenType == CppLexerTokenNodeTypes.COLON
      }

      if (!isCaseOrDefault) return false

      // The label must sit directly inside a brace preceded by a parenthesised condition and the
      // `switch` keyword. For `switch (x) {` followed by `case 1:`, the steps reach `)`, jump the
      // parentheses and find `switch`.
      skipBackToLBrace(lexer)
      CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
      if (lexer.tokenType != CppLexerTokenNodeTypes.RPAR) return false
      CppTypingAssistUtil.skipParensBack(lexer)
      return isWeakKeyword(lexer, CppWeakKeywords.SWITCH)
    }
    finally {
      lexer.restore(position)
    }
  }

  /**
   * True for `&`, `&&` and the CVREF_QUALIFIERS weak keywords, which may follow a parameter list
   * before a function body.
   */
  private fun isAndOrRefQualifier(tokenData: CppTokenData) =
    tokenData.tokenType == CppLexerTokenNodeTypes.AND ||
    tokenData.tokenType == CppLexerTokenNodeTypes.ANDAND ||
    isWeakKeyword(tokenData, CppWeakKeywords.CVREF_QUALIFIERS)

  /**
   * A non-null result means the brace opens a function or lambda body.
   * lambdaIntroducerRBracePosition holds the raw lexer position of the lambda's `]`, or null when
   * no lambda introducer was identified.
   */
  data class LooksLikeInvocableBodyLBraceResult(val lambdaIntroducerRBracePosition: Int?)

  private fun toInvocableBodyResult(isInvocable: Boolean): LooksLikeInvocableBodyLBraceResult? {
    return if (isInvocable) LooksLikeInvocableBodyLBraceResult(null) else null
  }

  /**
   * Expects the lexer on an LBRACE and reads the tokens before it in reverse. It peels off, in
   * order, attributes, `= 0`, virtual specifiers, a parameter or specifier group, ref qualifiers
   * and trailing return types, then decides from what remains.
   */
  fun looksLikeInvocableBodyLBrace(lexer: CachingLexer, keywordsProvider: ICppWeakKeywordsProvider): LooksLikeInvocableBodyLBraceResult? {
    val position = lexer.currentPosition
    try {
      CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)

      // A single `]` may be a lambda introducer, so the position is saved and restored unless a
      // second `]` shows an attribute.
      if (lexer.tokenType == CppLexerTokenNodeTypes.RBRACKET) {
        val position2 = lexer.currentPosition
        try {
          CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
          if (lexer.tokenType == CppLexerTokenNodeTypes.RBRACKET) {
            // `[[...]]` is jumped as two nested bracket levels. After it, the check repeats as
            // though the brace followed the token before the attribute.
            CppTypingAssistUtil.skipParensBack(lexer, CppLexerTokenNodeTypes.LBRACKET, CppLexerTokenNodeTypes.RBRACKET, 2)
            CppTypingAssistUtil.skipWhitespacesAndCommentsForward(lexer)
            return looksLikeInvocableBodyLBrace(lexer, keywordsProvider)
          }
        } finally {
          lexer.restore(position2)
        }
      }
      // = 0 (pure virtual)
      if (lexer.tokenType == CppLexerTokenNodeTypes.NUMERIC_LITERAL && lexer.tokenText == "0") {
        // A trailing `0` is accepted only as part of `= 0`; any other number before the brace
        // rules out a function body.
        CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
        if (lexer.tokenType != CppLexerTokenNodeTypes.EQ)
          return null
        CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
      }

      // virtual specifiers
      while (isWeakKeyword(lexer, CppWeakKeywords.VIRTUAL_SPECIFIERS)) {
        // Each virtual specifier directly before the brace is skipped, whatever their number.
        CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
      }

      var noexceptOrTriling = false
      var tryFunctionBlock = false

      // A `)` here closes either the parameter list, as in `f(int) {`, or a specifier group such
      // as `noexcept(...)` or `decltype(...)`, which the token before the parentheses tells apart.
      if (lexer.tokenType == CppLexerTokenNodeTypes.RPAR) {
        CppTypingAssistUtil.skipParensBack(lexer)

        // tokenType null after the jump means the parentheses reach back to the buffer start, so
        // there is nothing to classify.
        if (lexer.tokenType != null) {
          tryFunctionBlock = true
          val tokenData = lexer.tokenData
          // `decltype(...)` must be a trailing return type and so needs `->` before it; the lexer
          // then moves to the token before the arrow.
          if (isWeakKeyword(tokenData, CppWeakKeywords.DECLTYPE)) {
            CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
            if (lexer.tokenType != CppLexerTokenNodeTypes.DEREF)
              return null
            noexceptOrTriling = true
            tryFunctionBlock = false
            CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
          }
          else if (isWeakKeyword(tokenData, CppWeakKeywords.EXCEPTION_SPECIFIERS)) {
            noexceptOrTriling = true
            tryFunctionBlock = false
            CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
          }
        }
        else
          return null
      }

      // This branch runs when the brace was not directly preceded by a parameter list: ref/cv
      // qualifiers, a lambda introducer, a trailing return type or a requires-clause may stand
      // between them.
      var afterRBrace = false
      if (!tryFunctionBlock) {
        var tokenData: CppTokenData
        run {
          tokenData = lexer.tokenData
          // For `f() const & {`, this loop steps back over `&` and `const` until it reaches `)`.
          while (isAndOrRefQualifier(tokenData)) {
            CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
            tokenData = lexer.tokenData
          }
        }

        val type = tokenData.tokenType
        afterRBrace = type == CppLexerTokenNodeTypes.RBRACE

        // `]` right after the qualifiers, as in `[] {` or `[x] mutable {`, is a lambda introducer;
        // its raw position is returned.
        if (type == CppLexerTokenNodeTypes.RBRACKET) {
          return LooksLikeInvocableBodyLBraceResult(lexer.currentRawPosition)
        }
        // Anything else, such as the return type in `auto f() -> int {`, is scanned backward until
        // `->`, `requires`, or a statement or block boundary settles the case.
        if (type != CppLexerTokenNodeTypes.RPAR && !afterRBrace) {
          while (true) {
            val tokenData2 = lexer.tokenData
            val type2 = tokenData2.tokenType
            if (type2 == null || type2 == CppLexerTokenNodeTypes.SEMICOLON || type2 == CppLexerTokenNodeTypes.RBRACE
                || type2 == CppLexerTokenNodeTypes.LBRACE) {
              return null
            }
            else if (isWeakKeyword(tokenData2, CppWeakKeywords.REQUIRES)) {
              // A requires-clause or trailing-return arrow is treated like the brace itself, and
              // the whole test restarts from the token before it.
              return looksLikeInvocableBodyLBrace(lexer, keywordsProvider)
            }
            else if (type2 == CppLexerTokenNodeTypes.RPAR || type2 == CppLexerTokenNodeTypes.RBRACKET) {
              CppTypingAssistUtil.skipParensBack(lexer)
            }
            else if (type2 == CppLexerTokenNodeTypes.DEREF) {
              return looksLikeInvocableBodyLBrace(lexer, keywordsProvider)
            }
            else {
              CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
            }
          }
        }

        // skip exception specifications
        CppTypingAssistUtil.skipParensBack(lexer)

        // After jumping the group before the brace, the token before it must exist and is checked
        // for an exception specifier such as `noexcept(...)`.
        if (lexer.tokenType == null) {
          return null
        }
        else if (isWeakKeyword(lexer, CppWeakKeywords.EXCEPTION_SPECIFIERS)) {
          // An exception specifier must follow a parameter list, so a `)` is required before it.
          CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
          if (lexer.tokenType != CppLexerTokenNodeTypes.RPAR) {
            return null
          }
          if (lexer.tokenType == CppLexerTokenNodeTypes.RBRACKET) {
            return LooksLikeInvocableBodyLBraceResult(lexer.currentRawPosition)
          }
          return LooksLikeInvocableBodyLBraceResult(null)
        }
      }

      // `]` before the brace (or before its parameter list) marks a lambda introducer, as in
      // `[x](int a) {`. The exception is `operator[](int i) {`, where the bracket pair follows
      // `operator`.
      if (!afterRBrace && lexer.tokenType == CppLexerTokenNodeTypes.RBRACKET) {
        val rBracketPosition = lexer.currentRawPosition
        CppTypingAssistUtil.skipParensBack(lexer)
        return if (isWeakKeyword(lexer, CppWeakKeywords.OPERATOR)) toInvocableBodyResult(true) else LooksLikeInvocableBodyLBraceResult(rBracketPosition)
      }

      // A `>` is either part of an operator name (`operator>`, `operator>>`, `operator<=>` lexed
      // as `<=` then `>`) or closes template arguments, as in `foo<int>(x) {`.
      if (lexer.tokenType == CppLexerTokenNodeTypes.GT) {
        lexer.advance(-1)
        val tokenData3 = lexer.tokenData
        val type3 = tokenData3.tokenType
        if (type3 == null) {
          return null
        }
        else if (isWeakKeyword(tokenData3, CppWeakKeywords.OPERATOR)) {
          return toInvocableBodyResult(true)
        }
        else if (type3 == CppLexerTokenNodeTypes.LTEQ) {
          // `<=` then `>` is the three-way comparison operator only if `operator` stands before
          // it.
          CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
          return toInvocableBodyResult(isWeakKeyword(lexer, CppWeakKeywords.OPERATOR))
        }
        else if (type3 == CppLexerTokenNodeTypes.GT) {
          CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
          if (isWeakKeyword(lexer, CppWeakKeywords.OPERATOR)) {
            return toInvocableBodyResult(true)
          }
          else {
            // `>>` not after `operator` closes two template levels at once, so two `<` levels are
            // skipped.
            CppTypingAssistUtil.skipParensBack(lexer, CppLexerTokenNodeTypes.LT, CppLexerTokenNodeTypes.GT, 2)
          }
        }
        else {
          // Whitespace or a comment before `>` with `operator` behind it means `operator >`;
          // otherwise one template argument list is skipped.
          if (isWhitespace(type3) || isComment(type3)) {
            CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
            if (isWeakKeyword(lexer, CppWeakKeywords.OPERATOR)) {
              return toInvocableBodyResult(true)
            }
          }
          CppTypingAssistUtil.skipParensBack(lexer, CppLexerTokenNodeTypes.LT, CppLexerTokenNodeTypes.GT, 1)
        }
      }

      var tokenData: CppTokenData
      var type: IElementType?

      tokenData = lexer.tokenData
      type = tokenData.tokenType

      if (type == null)
        return null

      if (noexceptOrTriling) {
        return toInvocableBodyResult(true)
      }

      // With the parameter list and template arguments gone, a name before them, such as `foo` in
      // `foo<int>(x) {`, means a function body.
      if (CppTypingAssistUtil.isLikelyIdentifier(tokenData, keywordsProvider)) {
        return toInvocableBodyResult(true)
      }

      // An operator token or a built-in type word may be the tail of an operator name, as in
      // `operator+ (...)` or `operator int* () {`. Words are skipped back until `operator` is or
      // is not found.
      if (CppLexerTokenNodeTypes.LEXER_ALL_OPERATORS.contains(type) || isWeakKeyword(tokenData, CppWeakKeywords.SIMPLE_TYPE_SPECIFIERS)) {
        // keep tokenData!! possibly it is operator...
        //     operator int* () {}
        CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)

        while (true) {
          tokenData = lexer.tokenData
          if (tokenData.tokenType != null && (isWeakKeyword(tokenData, CppWeakKeywords.SIMPLE_TYPE_SPECIFIERS) || CppTypingAssistUtil.isLikelyIdentifier(tokenData, keywordsProvider))) {
            CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
          }
          else {
            break
          }
        }

        // tokenData holds the first token not taken as a type word or identifier; only `operator`
        // there makes this a function.
        return toInvocableBodyResult(isWeakKeyword(tokenData, CppWeakKeywords.OPERATOR))
      }
      else if (type != CppLexerTokenNodeTypes.RPAR) {
        return null
      }
      else {
        // `)` here is the first parentheses of `operator()(...)`, so the function is recognised
        // only when `operator` precedes them.
        CppTypingAssistUtil.skipParensBack(lexer)
        return toInvocableBodyResult(isWeakKeyword(lexer, CppWeakKeywords.OPERATOR))
      }
    }
    finally {
      lexer.restore(position)
    }
  }

  /**
   * isNestedNamespace: the enclosing block is itself a namespace. The other two flags report a
   * namespace opening right after this brace on the same line, and a namespace block closing just
   * before the matching `}` on the same line.
   */
  data class LooksLikeNamespaceLBraceResult(val isNestedNamespace: Boolean,
                                            val hasNestedNestedJustAfterLbrace: Boolean,
                                            val hasNestedJustBeforeRbrace: Boolean)

  /**
  * @param lexer is supposed to point to LBRACE
  */
  fun looksLikeNamespaceLBrace(lexer: CachingLexer, keywordsProvider: ICppWeakKeywordsProvider, dontCheckNested: Boolean = false): LooksLikeNamespaceLBraceResult? {
    var isNestedNamespace = false
    var hasNestedNestedJustAfterLbrace = false
    var hasNestedJustBeforeRbrace = false

    var endsWithNamespace = false

    val position = lexer.currentPosition
    try {
      // Steps back over the name, which may be qualified with `::`, as in `namespace a::b {`, and
      // expects the `namespace` keyword before it.
      CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
      var tokenData = lexer.tokenData
      // primitive but usable for now
      var type = tokenData.tokenType
      while (type != null && (CppTypingAssistUtil.isLikelyIdentifier(tokenData, keywordsProvider) || type == CppLexerTokenNodeTypes.COLON2X)) {
        CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
        tokenData = lexer.tokenData
        type = tokenData.tokenType
      }
      if (isWeakKeyword(tokenData, CppWeakKeywords.NAMESPACE)) {
        endsWithNamespace = true

        // dontCheckNested is true on the recursive call, so the outer block is only classified,
        // with no forward scans of its own.
        skipBackToLBrace(lexer)
        if (lexer.tokenType == CppLexerTokenNodeTypes.LBRACE && looksLikeNamespaceLBrace(lexer, keywordsProvider, true) != null) {
          isNestedNamespace = true
        }
      }
    }
    finally {
      lexer.restore(position)
    }

    // check for a nested namespace right after the lbrace
    if (!dontCheckNested && endsWithNamespace) {
      // The forward checks run only for a namespace brace and only on the top-level call.
      val position2 = lexer.currentPosition
      try {
        // For `namespace a { namespace b {`, this finds `namespace b` followed by `{` on the line
        // of the outer brace.
        CppTypingAssistUtil.skipWhitespacesForwardUntilNewLine(lexer)
        if (isWeakKeyword(lexer, CppWeakKeywords.NAMESPACE)) {
          CppTypingAssistUtil.skipWhitespacesAndCommentsForward(lexer)
          var type3: IElementType? = null
          while (true) {
            val tokenData3 = lexer.tokenData
            type3 = tokenData3.tokenType
            if (type3 == null || !(CppTypingAssistUtil.isLikelyIdentifier(tokenData3, keywordsProvider) || type3 == CppLexerTokenNodeTypes.COLON2X)) {
              break
            }
            CppTypingAssistUtil.skipWhitespacesAndCommentsForward(lexer)
          }

          hasNestedNestedJustAfterLbrace = type3 == CppLexerTokenNodeTypes.LBRACE
        }
      } finally {
        lexer.restore(position2)
      }

      // check for a nested namespace just before the matching rbrace
      val position3 = lexer.currentPosition
      try {
        // Jumps to the matching closing brace, then looks on the same line for an inner `}`
        // directly before it, as in `} }`.
        CppTypingAssistUtil.skipParensForward(lexer)
        CppTypingAssistUtil.skipWhitespacesBack(lexer)
        if (lexer.tokenType == CppLexerTokenNodeTypes.RBRACE) {
          CppTypingAssistUtil.skipWhitespacesBackwardUntilNewLine(lexer)
          if (lexer.tokenType == CppLexerTokenNodeTypes.RBRACE) {
            CppTypingAssistUtil.skipParensBack(lexer)
            CppTypingAssistUtil.skipWhitespacesAndCommentsForward(lexer)
            // The inner block closed by that `}` is checked with the same namespace test, run
            // without its own nested checks.
            if (looksLikeNamespaceLBrace(lexer, keywordsProvider, true) != null) {
              hasNestedJustBeforeRbrace = true
            }
          }
        }
      } finally {
        lexer.restore(position3)
      }
    }

    /**
     * Null for a non-namespace brace; the flags are then all false and unused.
     */
    if (!endsWithNamespace) return null;

    return LooksLikeNamespaceLBraceResult(isNestedNamespace, hasNestedNestedJustAfterLbrace, hasNestedJustBeforeRbrace)
  }

  /**
   * Starts one token before the current position and walks back to the start of the declaration:
   * the previous `;`, `{`, access-specifier colon or buffer start, jumping over `}` blocks. It
   * returns the indent of the line of the first token after that boundary, and the lexer is
   * restored afterwards.
   */
  fun getIndentOfTypeOfFunction(context: CppDummyFormatterContext, lexer: CachingLexer): CharSequence {
    val position = lexer.currentPosition
    try {
        lexer.advance(-1);
        var type = lexer.tokenType;
        while (type != null && type != CppLexerTokenNodeTypes.LBRACE && type != CppLexerTokenNodeTypes.SEMICOLON) {
          // For `public:` on one line and `static int f() {` on the next, the walk stops at the
          // colon, and the indent is taken from the line of `static`.
          if (atAccessSpecifier(lexer)) {
            break;
          }
          else {
            if (type == CppLexerTokenNodeTypes.RBRACE) {
              context.skipParensBack(lexer);
            } else {
              lexer.advance(-1);
            }
            type = lexer.tokenType;
          }
        }
        // The loop stops on the boundary token itself, so a forward skip is needed to reach the
        // first token of the declaration.
        return getIndentAfterWhitespace(context, lexer);
    }
    finally {
      lexer.restore(position)
    }
  }

  /**
   * Steps exactly one token back and one forward, ending on the colon again. The token just before
   * the colon must be the keyword, so `public :` with whitespace between does not match.
   */
  fun atAccessSpecifier(lexer: CachingLexer): Boolean {
    if (lexer.tokenType == CppLexerTokenNodeTypes.COLON) {
      lexer.advance(-1)
      val weak = isWeakKeyword(lexer, CppWeakKeywords.ACCESS_SPECIFIERS)
      lexer.advance(1)
      return weak
    }
    return false
  }

  /**
   * casePos is the start offset of the case-label keyword; hasCaseBeforeThisCase reports another
   * case label ending right before it, as in `case 1: case 2:`.
   */
  data class LooksLikeCaseColonResult(val hasCaseBeforeThisCase: Boolean, val casePos: Int)

  /**
  * @param lexer is supposed to point to the first token of line
  */
  fun looksLikeCaseColon(lexer: CachingLexer): LooksLikeCaseColonResult? {
    /**
     * The walk goes backward to a CASE_LABELS keyword and gives up at `{`, `;` or buffer start.
     * The colon, whitespace or comment being started on is first skipped back.
     */
    val position = lexer.currentPosition
    try {
      if (lexer.tokenType == CppLexerTokenNodeTypes.COLON) {
        CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
      }
      else if (lexer.tokenType != null && isWhitespace(lexer.tokenType!!)) {
        CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
      }
      else if (lexer.tokenType != null && isComment(lexer.tokenType!!)) {
        CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
      }
      var tokenData = lexer.tokenData
      while (true) {
        val type = tokenData.tokenType

        if (type == null || type == CppLexerTokenNodeTypes.LBRACE || type == CppLexerTokenNodeTypes.SEMICOLON) {
          return null
        }
        else if (isWeakKeyword(tokenData, CppWeakKeywords.CASE_LABELS)) {
          // case x: y
          //      ^ strating here

          val casePos = lexer.tokenStart

          // The token before the keyword is checked recursively. For `case 2:` after `case 1:`, it
          // is the first colon, and the recursion finds `case 1`.
          var hasCaseBeforeThisCase = false
          CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
          if (lexer.tokenType == CppLexerTokenNodeTypes.COLON) {
            if (looksLikeCaseColon(lexer) != null) {
              hasCaseBeforeThisCase = true
            }
          }
          return LooksLikeCaseColonResult(hasCaseBeforeThisCase, casePos)
        }
        else if (type == CppLexerTokenNodeTypes.RBRACE || type == CppLexerTokenNodeTypes.RPAR || type == CppLexerTokenNodeTypes.RBRACKET) {
          // Closed groups are jumped whole, so a colon inside them, such as `case f(a ? b : c):`,
          // does not end the search.
          CppTypingAssistUtil.skipParensBack(lexer)
        }
        else {
          lexer.advance(-1)
        }
        tokenData = lexer.tokenData
      }
    }
    finally {
      lexer.restore(position)
    }
  }

  /**
   * acceptCBuffer decides whether the broader CLASS_SPECIFIERS_AND_CBUFFER keyword set is used for
   * the test.
   */
  fun looksLikeClassBodyLBrace(lexer: CachingLexer, keywordsProvider: ICppWeakKeywordsProvider, acceptCBuffer: Boolean = true): Boolean {
    val keywords = if (acceptCBuffer) CppWeakKeywords.CLASS_SPECIFIERS_AND_CBUFFER else CppWeakKeywords.CLASS_SPECIFIERS

    val position = lexer.currentPosition
    try {
      CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
      val tokenData = lexer.tokenData
      val type = tokenData.tokenType
      if (type == null) {
        return false
      }
      // A keyword directly before the brace, as in `struct {`, is an unnamed class.
      if (isWeakKeyword(tokenData, keywords)) {
        return true;
      }
      else if (type == CppLexerTokenNodeTypes.GT || CppTypingAssistUtil.isLikelyIdentifier(tokenData, keywordsProvider)) {
        // From a name or `>`, the walk goes back to a class keyword. A `;`, `{`, `}`, an
        // access-specifier colon or the buffer start means the brace is not a class body.
        while (true) {
          val tokenData4 = lexer.tokenData
          val type4 = tokenData4.tokenType
          if (type4 == null || atAccessSpecifier(lexer) || type4 == CppLexerTokenNodeTypes.LBRACE || type4 == CppLexerTokenNodeTypes.RBRACE || type4 == CppLexerTokenNodeTypes.SEMICOLON) {
            return false
          }
          else if (isWeakKeyword(tokenData4, keywords)) {
            // alignas
            val inheritancePos = lexer.currentPosition;
            try {
              CppTypingAssistUtil.skipWhitespacesAndCommentsForward(lexer)
              // After the keyword, the tokens are read forward: identifiers and qualified names,
              // then an optional final or sealed. The brace, a base-clause colon or template
              // arguments must follow.
              if (lexer.tokenType == CppLexerTokenNodeTypes.IDENTIFIER) {
                var stop = false;
                while (!stop && lexer.tokenType == CppLexerTokenNodeTypes.IDENTIFIER) {
                  val text = lexer.tokenText
                  // True when the name has no lowercase letter and only letters, digits and
                  // underscores: "FOO_1" passes, "Foo" fails.
                  val allCapsAndNumbers = text.all { (Character.isLetterOrDigit(it) || it == '_') && !Character.isLowerCase(it) }

                  CppTypingAssistUtil.skipWhitespacesAndCommentsForward(lexer)
                  if (lexer.tokenType == CppLexerTokenNodeTypes.COLON2X) {
                    // have QualifiedName, continue, e.g. MAYBE_UNUSED A::B::C::D
                    CppTypingAssistUtil.skipWhitespacesAndCommentsForward(lexer)
                  }
                  else {
                    // For `class DLL_API Foo : Base {`, `DLL_API` is all caps, so reading
                    // continues to `Foo`; `Foo` is not, so reading stops at the colon and the
                    // result is true.
                    stop = !(lexer.tokenType == CppLexerTokenNodeTypes.IDENTIFIER && allCapsAndNumbers)
                    // if allCapsAndNumbers then we have ALIGNAS MACRO A::B::C, otherwise we have ALIGNAS(expression)
                  }
                }

                if (isWeakKeyword(lexer, CppWeakKeywords.FINAL_OR_SEALED)) {
                  CppTypingAssistUtil.skipWhitespacesAndCommentsForward(lexer)
                }

                val type = lexer.tokenType
                if (type == CppLexerTokenNodeTypes.LT || type == CppLexerTokenNodeTypes.COLON || type == CppLexerTokenNodeTypes.LBRACE) {
                  return true;
                }
              }
            } finally {
              lexer.restore(inheritancePos);
            }

            // When the forward test fails, the keyword was not the head of this class, so the walk
            // continues back past it.
            CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer);
          } else if (type4 == CppLexerTokenNodeTypes.RPAR || type4 == CppLexerTokenNodeTypes.RBRACKET) {
            CppTypingAssistUtil.skipParensBack(lexer)
          }
          else {
            CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
          }
        }
      }
    }
    finally {
      lexer.restore(position)
    }
    return false
  }

}

/*
 * Splits a character range into tokens one at a time: start resets the cursor and lexes the first
 * token, each advance lexes the next from where the last one ended, and lex picks the type by the
 * first character and sets the token end. Between tokens it carries whether only whitespace and
 * block comments follow the last newline, and the content type a directive's name chose. The state
 * comes from start and changes only from 12 to 8.
 */
package com.intellij.cidr.cpp.lexer

import com.intellij.lexer.Lexer
import com.intellij.psi.tree.IElementType
import com.jetbrains.cidr.lang.CLanguageKind

/**
 * Lexes C, C++ and Objective-C. In code (state 0) the rest of a directive's line after its name is one
 * content token; states 8 (directive body), 10 (include body) and 12 (pragma body) lex such content.
 */
open class OCLexer(settings: CidrLexerSettings) : Lexer() {
  private val myTypes = settings.tokenTypeProvider
  private val myCpp = settings.languageKind == CLanguageKind.CPP || settings.languageKind == CLanguageKind.OBJ_CPP
  private val myObjC = settings.languageKind == CLanguageKind.OBJ_C || settings.languageKind == CLanguageKind.OBJ_CPP
  private var myBuffer: CharSequence = ""
  private var myEnd = 0
  private var myState = 0
  private var myTokenType: IElementType? = null
  private var myTokenStart = 0
  private var myTokenEnd = 0
  private var myAtLineStart = true
  /**
   * Set by a directive name; the first token after it that is not spaces or tabs takes the rest of
   * the logical line as this type.
   */
  private var myPendingContent: IElementType? = null

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    myBuffer = buffer
    myEnd = endOffset
    myState = initialState
    myAtLineStart = true
    myPendingContent = null
    myTokenEnd = startOffset
    advance()
  }

  override fun getState(): Int = myState
  override fun getTokenType(): IElementType? = myTokenType
  override fun getTokenStart(): Int = myTokenStart
  override fun getTokenEnd(): Int = myTokenEnd
  override fun getBufferSequence(): CharSequence = myBuffer
  override fun getBufferEnd(): Int = myEnd

  override fun advance() {
    myTokenStart = myTokenEnd
    if (myTokenStart >= myEnd) {
      myTokenType = null
      return
    }
    val type = lex(myTokenStart)
    myAtLineStart = type == myTypes.NEW_LINE || myAtLineStart && (type == myTypes.WHITE_SPACE || type == myTypes.BLOCK_COMMENT)
    myTokenType = type
  }

  private fun lex(i: Int): IElementType {
    val t = myTypes
    val c = myBuffer[i]
    val pending = myPendingContent
    // The pending type is cleared, then restored only across spaces or tabs. Example '#define X
    // 1': the # token covers '#define', the space keeps the pending type, and X takes 'X 1' as
    // DIRECTIVE_CONTENT; a newline first drops it.
    myPendingContent = null
    if (pending != null && c != '\n' && c != '\r') {
      if (c != ' ' && c != '\t') return to(lineEnd(i), pending)
      myPendingContent = pending
    }
    if (c == ' ' || c == '\t' || c == '\u000c') return to(skip(i) { it == ' ' || it == '\t' || it == '\u000c' }, t.WHITE_SPACE)
    if (c == '\n' || c == '\r') return to(if (c == '\r' && at(i + 1) == '\n') i + 2 else i + 1, t.NEW_LINE)
    // A backslash-newline is whitespace of 2 or 3 characters, not NEW_LINE, so it never sets the
    // line-start flag.
    if (continuation(i) > 0) return to(i + continuation(i), t.WHITE_SPACE)
    if (c == '/' && at(i + 1) == '/') return to(lineEnd(i), t.EOL_COMMENT)
    if (c == '/' && at(i + 1) == '*') return to(blockCommentEnd(i), t.BLOCK_COMMENT)
    // Example '#  include <a.h>': the spaces after # are skipped, the name include picks
    // INCLUDE_DIRECTIVE_CONTENT, and the token covers '#  include'. Anywhere else # is an
    // operator.
    if (c == '#' && myState == 0 && myAtLineStart) {
      val nameStart = skip(i + 1) { it == ' ' || it == '\t' }
      val nameEnd = skip(nameStart, ::isIdentifierPart)
      myPendingContent = when (myBuffer.substring(nameStart, nameEnd)) {
        "include", "import", "include_next" -> t.INCLUDE_DIRECTIVE_CONTENT
        "pragma" -> t.PRAGMA_DIRECTIVE_CONTENT
        else -> t.DIRECTIVE_CONTENT
      }
      return to(nameEnd, t.DIRECTIVE)
    }
    if (c == '<' && myState == 10) {
      val close = skip(i + 1) { it != '>' && it != '\n' && it != '\r' }
      return to(if (at(close) == '>') close + 1 else close, t.HEADER_PATH)
    }
    if (c.isDigit() || c == '.' && at(i + 1).isDigit()) return to(numberEnd(i), t.NUMBER)
    if (c == '"') return to(quotedEnd(i, '"'), t.STRING_LITERAL)
    if (c == '\'') return to(quotedEnd(i, '\''), t.CHARACTER_LITERAL)
    if (c == '@' && myObjC && at(i + 1) == '"') return to(quotedEnd(i + 1, '"'), t.STRING_LITERAL)
    // An @word not in OBJC_AT_KEYWORDS falls through: @ is no identifier start, so it becomes a
    // one-character operator and the word is lexed next.
    if (c == '@' && myObjC && isIdentifierStart(at(i + 1))) {
      val end = skip(i + 1, ::isIdentifierPart)
      if (myBuffer.substring(i + 1, end) in OBJC_AT_KEYWORDS) return to(end, t.KEYWORD)
    }
    if (isIdentifierStart(c)) {
      val end = skip(i, ::isIdentifierPart)
      val word = myBuffer.substring(i, end)
      if (at(end) == '"' && word in STRING_PREFIXES) {
        return if (word.endsWith('R')) to(rawEnd(end), t.RAW_STRING_LITERAL) else to(quotedEnd(end, '"'), t.STRING_LITERAL)
      }
      if (at(end) == '\'' && word in CHAR_PREFIXES) return to(quotedEnd(end, '\''), t.CHARACTER_LITERAL)
      // In state 12 the first identifier is never a keyword, and it switches the state to 8.
      if (myState == 12) {
        myState = 8
        return to(end, t.IDENTIFIER)
      }
      return to(end, if (word in C_KEYWORDS || myCpp && word in CPP_KEYWORDS) t.KEYWORD else t.IDENTIFIER)
    }
    // Three-character operators are listed before two- and one-character ones, so the longest
    // match wins: '<<=' before '<<' or '<'. A character matching none becomes a one-character
    // BAD_CHARACTER, so each call moves forward.
    val operator = OPERATORS.firstOrNull { i + it.length <= myEnd && myBuffer.startsWith(it, i) }
    return if (operator != null) to(i + operator.length, t.OPERATOR) else to(i + 1, t.BAD_CHARACTER)
  }

  private fun to(end: Int, type: IElementType): IElementType {
    myTokenEnd = end
    return type
  }

  /**
   * Reads past the range end as NUL, so lookahead at the last characters needs no separate bounds
   * test.
   */
  private fun at(i: Int): Char = if (i < myEnd) myBuffer[i] else '\u0000'

  private inline fun skip(from: Int, predicate: (Char) -> Boolean): Int {
    var i = from
    while (i < myEnd && predicate(myBuffer[i])) i++
    return i
  }

  private fun find(text: String, from: Int): Int {
    val i = myBuffer.indexOf(text, from)
    return if (i >= 0 && i + text.length <= myEnd) i else -1
  }

  /** The length of a backslash-newline at the offset, else 0. */
  private fun continuation(i: Int): Int =
    if (at(i) != '\\') 0 else if (at(i + 1) == '\n') 2 else if (at(i + 1) == '\r') (if (at(i + 2) == '\n') 3 else 2) else 0

  /** The end of the logical line, before its newline; a literal runs to its closing quote, a `/*` before any `//` to its `*/`. */
  private fun lineEnd(from: Int): Int {
    var i = from
    var lineComment = false
    while (i < myEnd && myBuffer[i] != '\n' && myBuffer[i] != '\r') {
      lineComment = lineComment || at(i) == '/' && at(i + 1) == '/'
      i = if (!lineComment && at(i) == '/' && at(i + 1) == '*') blockCommentEnd(i)
          else if (!lineComment && (at(i) == '"' || at(i) == '\'')) quotedEnd(i, at(i))
          else i + maxOf(continuation(i), 1)
    }
    return minOf(i, myEnd)
  }

  private fun blockCommentEnd(start: Int): Int = find("*/", start + 2).let { if (it < 0) myEnd else it + 2 }

  /**
   * A backslash skips the next character, so an escaped quote or a backslash-newline stays inside;
   * a bare newline ends the literal before it, and no closing quote means the range end.
   */
  private fun quotedEnd(quote: Int, quoteChar: Char): Int {
    var i = quote + 1
    while (i < myEnd) {
      when (myBuffer[i]) {
        quoteChar -> return i + 1
        '\\' -> i++
        '\n', '\r' -> return i
      }
      i++
    }
    return myEnd
  }

  private fun rawEnd(quote: Int): Int {
    // Example R"xy(a)xy" with its quote at 1: the delimiter xy ends at the ( at 4, ')xy"' is found
    // at 6, and 6 + 4 - 1 + 1 = 10 is just past the last quote. Without a ( it lexes as an
    // ordinary string.
    val open = skip(quote + 1) { it != '(' && it != ')' && it != '"' && it != '\\' && !it.isWhitespace() }
    if (at(open) != '(') return quotedEnd(quote, '"')
    val close = find(")" + myBuffer.substring(quote + 1, open) + "\"", open + 1)
    return if (close < 0) myEnd else close + open - quote + 1
  }

  private fun numberEnd(start: Int): Int {
    // Hex literals use p or P as exponent marks and others e or E, so 1e+5 and 0x1p-3 stay whole
    // while 0x1e+5 stops before the +.
    val exponents = if (myBuffer[start] == '0' && at(start + 1) in "xX") "pP" else "eE"
    var i = start + 1
    while (i < myEnd) {
      val c = myBuffer[i]
      if (!isIdentifierPart(c) && c != '.' && !((c == '+' || c == '-') && myBuffer[i - 1] in exponents) &&
          !(c == '\'' && isIdentifierPart(at(i + 1)))) break
      i++
    }
    return i
  }

  private fun isIdentifierStart(c: Char) = c.isLetter() || c == '_' || c == '$'

  private fun isIdentifierPart(c: Char) = c.isLetterOrDigit() || c == '_' || c == '$'

  private companion object {
    val STRING_PREFIXES = setOf("L", "u8", "u", "U", "R", "LR", "u8R", "uR", "UR")
    val CHAR_PREFIXES = setOf("L", "u8", "u", "U")
    val C_KEYWORDS = ("auto break case char const continue default do double else enum extern float for goto if inline int " +
                      "long register restrict return short signed sizeof static struct switch typedef union unsigned void " +
                      "volatile while _Alignas _Alignof _Atomic _Bool _Complex _Generic _Noreturn _Static_assert _Thread_local").split(' ').toSet()
    val CPP_KEYWORDS = ("alignas alignof asm bool catch char8_t char16_t char32_t class concept consteval constexpr constinit " +
                        "const_cast co_await co_return co_yield decltype delete dynamic_cast explicit export false friend " +
                        "mutable namespace new noexcept nullptr operator private protected public reinterpret_cast requires " +
                        "static_assert static_cast template this thread_local throw true try typeid typename using virtual " +
                        "wchar_t").split(' ').toSet()
    val OBJC_AT_KEYWORDS = ("interface implementation end protocol property synthesize dynamic selector encode class " +
                            "private public protected package optional required try catch finally throw synchronized " +
                            "autoreleasepool import compatibility_alias").split(' ').toSet()
    val OPERATORS = listOf("<<=", ">>=", "...", "->*", "<=>", "->", "++", "--", "<<", ">>", "<=", ">=", "==", "!=", "&&", "||",
                           "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "::", ".*", "##") +
                    "{}[]()<>;:,.?!~+-*/%&|^=#@".map { it.toString() }
  }
}

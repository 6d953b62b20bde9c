package com.intellij.resharper.cpp.lexer

import com.intellij.psi.tree.IElementType
import com.intellij.resharper.cpp.lexer.CppLexerTokenNodeTypes as T

/**
 * The tokens of a whole C++ buffer, lexed once, with a cursor that moves over them.
 * A position is a token index: -1 before the first token, the token count past the last one.
 */
class CachingLexer(val bufferSequence: CharSequence) {
  private val types = ArrayList<IElementType>()
  // token starts, then the buffer length
  private val starts = ArrayList<Int>()
  /**
   * Starts on the first token; for an empty buffer that is already past the last one.
   */
  private var index = 0

  init {
    tokenize()
    // This end entry lets tokenText take any token's end from the next start.
    starts.add(bufferSequence.length)
  }

  val tokenType: IElementType? get() = types.getOrNull(index)
  /**
   * Past the last token this gives the buffer length.
   */
  val tokenStart: Int get() = if (index < 0) -1 else starts[index]
  val tokenText: String get() = if (index in types.indices) bufferSequence.substring(starts[index], starts[index + 1]) else ""

  val currentPosition: Int get() = index
  val currentRawPosition: Int get() = index

  fun restore(position: Int) {
    // Not clamped, unlike setCurrentToken, so the position must lie in -1..count or tokenStart can
    // throw.
    index = position
  }

  fun setCurrentToken(index: Int) {
    this.index = index.coerceIn(-1, types.size)
  }

  fun advance() = advance(1)

  fun advance(n: Int) {
    // Clamped to -1..count, so moves past either end stop there and never throw.
    index = (index + n).coerceIn(-1, types.size)
  }

  /** Moves onto the token that holds [offset], or before the first token when no token does. */
  fun findTokenAt(offset: Int) {
    // A miss returns minus the insertion point minus one, so -it-2 is the token before it.
    // Example: starts [0, 3, 5] with offset 4 gives -3, so token 1.
    index = if (offset !in bufferSequence.indices) -1 else starts.binarySearch(offset).let { if (it >= 0) it else -it - 2 }
  }

  private fun tokenize() {
    val s = bufferSequence
    var i = 0
    var atLineStart = true
    fun add(type: IElementType, end: Int) {
      types.add(type)
      starts.add(i)
      i = end
    }
    fun scan(from: Int, accept: (Char) -> Boolean): Int {
      var end = from
      while (end < s.length && accept(s[end])) end++
      return end
    }
    fun blockCommentEnd(from: Int) = s.indexOf("*/", from + 2).let { if (it < 0) s.length else it + 2 }
    // a literal ends at its closing quote; an unterminated one at the end of its line
    fun literalEnd(from: Int): Int {
      var end = from + 1
      // A backslash skips the next char, so an escaped quote does not end the literal. end can
      // overshoot s.length by one, hence minOf.
      while (end < s.length && s[end] != s[from] && s[end] != '\n') end += if (s[end] == '\\') 2 else 1
      return if (end < s.length && s[end] == s[from]) end + 1 else minOf(end, s.length)
    }
    while (i < s.length) {
      val c = s[i]
      val lineStart = atLineStart
      // Stays true across leading whitespace, so an indented # still opens a directive.
      atLineStart = c == '\n' || (lineStart && c.isWhitespace())
      when {
        c == '\n' -> add(T.NEW_LINE, i + 1)
        c.isWhitespace() -> add(T.WHITE_SPACE, scan(i) { it != '\n' && it.isWhitespace() })
        c == '#' && lineStart -> {
          // Spaces and tabs may stand between # and the word; an unknown or missing word gives
          // OTHER_DIRECTIVE.
          val wordStart = scan(i + 1) { it == ' ' || it == '\t' }
          val wordEnd = scan(wordStart) { it.isLetterOrDigit() || it == '_' }
          add(T.DIRECTIVE_WORDS[s.substring(wordStart, wordEnd)] ?: T.OTHER_DIRECTIVE, wordEnd)
          // the rest of the logical line: `\` joins the next line, a literal runs to its closing quote, a `/*`
          // before any `//` to its `*/`, the final newline stays out
          var end = i
          var lineComment = false
          while (end < s.length && s[end] != '\n') {
            lineComment = lineComment || s.startsWith("//", end)
            end = if (!lineComment && s.startsWith("/*", end)) blockCommentEnd(end)
                  else if (!lineComment && (s[end] == '"' || s[end] == '\'')) literalEnd(end)
                  else end + if (s[end] == '\\' && s.startsWith("\n", end + 1)) 2 else 1
          }
          // Nothing is added when the newline or the buffer end follows the word directly.
          if (end > i) add(T.CODE_DIRECTIVE_CONTENT, end)
        }
        s.startsWith("//", i) -> add(T.END_OF_LINE_COMMENT, scan(i) { it != '\n' })
        s.startsWith("/*", i) -> add(T.BLOCK_COMMENT, blockCommentEnd(i))
        c == '"' || c == '\'' -> add(if (c == '"') T.STRING_LITERAL else T.CHARACTER_LITERAL, literalEnd(i))
        c.isDigit() || (c == '.' && i + 1 < s.length && s[i + 1].isDigit()) -> {
          var end = i + 1
          // A sign joins the number only after an exponent letter, so 1e+5 is one token but 1+5 is
          // three. ' is a digit separator.
          while (end < s.length && (s[end].isLetterOrDigit() || s[end] in "_.'" || (s[end] in "+-" && s[end - 1] in "eEpP"))) end++
          add(T.NUMERIC_LITERAL, end)
        }
        c.isLetter() || c == '_' || c == '$' -> {
          val end = scan(i) { it.isLetterOrDigit() || it == '_' || it == '$' }
          // a raw string R"d(...)d", with an optional u8/u/U/L prefix
          val raw = s.substring(i, end) in RAW_STRING_PREFIXES && s.startsWith("\"", end)
          val open = if (raw) scan(end + 1) { it !in "()\"\\" && !it.isWhitespace() } else end
          // A raw prefix and quote with no ( after the delimiter lexes as an identifier, and the
          // quote then starts an ordinary literal.
          if (raw && s.startsWith("(", open)) {
            val close = s.indexOf(")" + s.substring(end + 1, open) + "\"", open + 1)
            // close + open - end + 1 is close plus delimiter length plus 2. Example: R"x(a)x" has
            // end 1, open 3, close 5, so the token ends at 8.
            add(T.STRING_LITERAL, if (close < 0) s.length else close + open - end + 1)
          }
          else add(T.IDENTIFIER, end)
        }
        else -> {
          // Longest match first, three chars at most. A char that starts no punctuator becomes a
          // one-char BAD_CHARACTER.
          val length = (3 downTo 1).firstOrNull { i + it <= s.length && T.PUNCTUATORS.containsKey(s.substring(i, i + it)) }
          if (length != null) add(T.PUNCTUATORS.getValue(s.substring(i, i + length)), i + length) else add(T.BAD_CHARACTER, i + 1)
        }
      }
    }
  }

  private companion object {
    val RAW_STRING_PREFIXES = setOf("R", "u8R", "uR", "UR", "LR")
  }
}

/*
 * Answers typing-assist questions about one token in a C-like snippet. ask removes the caret
 * marker, lexes the remaining text and puts the lexer on the token at the caret offset. For an
 * opening brace it prints the brace questions; for any other token it prints the case and
 * access-specifier checks. ExampleEditor gives the formatter context a fixed text and finds lines
 * by keeping the start offset of every line.
 */
package com.intellij.resharper.cpp.assist

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.resharper.cpp.lexer.CachingLexer
import com.intellij.resharper.cpp.lexer.CppLexerTokenNodeTypes

/** The editor's part, for the example only: a fixed text split into lines. */
class ExampleEditor(private val text: String) : UserDataHolderBase(), Editor, Document {
  private val lineStarts = listOf(0) + text.indices.filter { text[it] == '\n' }.map { it + 1 }

  override fun getDocument(): Document = this
  override fun offsetToLogicalPosition(offset: Int) = LogicalPosition(lineStarts.count { it <= offset } - 1)
  override fun getLineStartOffset(line: Int) = lineStarts[line]
  override fun getImmutableCharSequence(): CharSequence = text
}

/** Asks the typing assist's questions about the token at the caret `|` in [snippet]. */
fun ask(snippet: String) {
  val text = snippet.replace("|", "")
  val lexer = CachingLexer(text)
  val context = CppDummyFormatterContext(ExampleEditor(text), lexer)
  // The marker is the only character removed from the text, so its index in the snippet equals the
  // offset of the character that followed it.
  val caret = snippet.indexOf('|')
  lexer.findTokenAt(caret)
  println(snippet.replace("\n", "\\n"))
  if (lexer.tokenType == CppLexerTokenNodeTypes.LBRACE) {
    // If the matcher throws an IllegalStateException, its message is printed in place of the
    // answer.
    val insert = try { CppPreprocessorAwareBraceMatcher.shouldInsertRBrace(lexer, caret) } catch (e: IllegalStateException) { e.message }
    println("  insert '}': $insert")
    println("  invocable body: ${CppDummyFormatterBase.looksLikeInvocableBodyLBrace(lexer, context.keywordsProvider)}")
    println("  namespace body: ${CppDummyFormatterBase.looksLikeNamespaceLBrace(lexer, context.keywordsProvider)}")
    println("  class body: ${CppDummyFormatterBase.looksLikeClassBodyLBrace(lexer, context.keywordsProvider)}")
    println("  indent of the type line: '${CppDummyFormatterBase.getIndentOfTypeOfFunction(context, lexer)}'")
    // The questions above are asked on the brace itself; only the style detection runs after the
    // lexer has moved back past whitespace and comments.
    CppTypingAssistUtil.skipWhitespacesAndCommentsBack(lexer)
    val style = CppDummyFormatterBase.detectBraceStyle(context, lexer, "")
    println("  brace style: ${style.braceStyle}, formatting disabled: ${style.formattingDisabled}")
  } else {
    println("  case colon: ${CppDummyFormatterBase.looksLikeCaseColon(lexer)}")
    println("  case in a switch: ${CppDummyFormatterBase.checkIndentBeforeCase(context, lexer)}")
    println("  access specifier: ${CppDummyFormatterBase.checkIndentBeforeAccessSpecifier(context, lexer)}")
  }
  println("  base indent: '${CppDummyFormatterBase.getBaseIndentBeforeToken(context, caret)}'")
}

fun main() {
  ask("int main()\n|{")
  ask("auto add = [](int a, int b) |{")
  ask("namespace app |{ namespace detail {\n} }")
  ask("class Widget |{\npublic:\n  void draw();\n};")
  ask("namespace ui {\n  class Widget {\n    int size;\n  |public:")
  ask("void f(int x) {\n  switch (x) {\n    |case 1:")
  ask("#if WIN32\nvoid open() |{\n#else\nvoid open() {\n#endif\n}")
  ask("#ifdef DEBUG\nint level;\n#endif\nvoid log() |{")
}

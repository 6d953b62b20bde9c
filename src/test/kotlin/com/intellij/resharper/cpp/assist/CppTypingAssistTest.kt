/*
 * Checks the token-level guesses behind C++ typing assistance. These cover whether an opening
 * brace should get a closing one, what kind of body a brace opens, whether a colon ends a case
 * label, and which indent and brace style new code should take. Sources mark the lexer's token
 * with @. The helpers strip the mark, open a caching lexer on the rest and move it to the token at
 * the mark's offset, and context adds an editor over the same text with optional per-line indents.
 * Preprocessor branches, raw strings and comments on directive lines must not skew brace counting.
 */
package com.intellij.resharper.cpp.assist

import com.intellij.resharper.cpp.assist.CppDummyFormatterBase.LooksLikeCaseColonResult
import com.intellij.resharper.cpp.assist.CppDummyFormatterBase.LooksLikeInvocableBodyLBraceResult
import com.intellij.resharper.cpp.assist.CppDummyFormatterBase.LooksLikeNamespaceLBraceResult
import com.intellij.resharper.cpp.assist.utils.BraceFormatStyle
import com.intellij.resharper.cpp.lexer.CachingLexer
import com.intellij.resharper.cpp.lexer.CppLexerTokenNodeTypes
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import com.intellij.resharper.cpp.assist.CppDummyFormatterBase as F

/** `@` marks the token the lexer stands on. */
class CppTypingAssistTest {
  /**
   * Removing the mark leaves the token at the offset the mark had, so indexOf on the marked text
   * finds it; only the first @ counts.
   */
  private fun lexer(src: String) = CachingLexer(src.replace("@", "")).also { it.findTokenAt(src.indexOf('@')) }

  /**
   * The indents map takes line numbers to indents that win over what the text shows.
   */
  private fun context(src: String, indents: Map<Int, String> = emptyMap()) =
    CppDummyFormatterContext(ExampleEditor(src.replace("@", "")), lexer(src), knownLineIndents = indents)

  private fun insert(src: String) = CppPreprocessorAwareBraceMatcher.shouldInsertRBrace(lexer(src), src.indexOf('@'))

  private fun invocable(src: String) = F.looksLikeInvocableBodyLBrace(lexer(src), CppWeakKeywords)

  @Test
  fun insertsRBraceOnlyWhenUnbalanced() {
    // The second source has two open braces and one close, so it is still unbalanced.
    assertEquals(listOf(true, true, false), listOf("void f() @{", "{ void f() @{ }", "void f() @{}").map(::insert))
  }

  @Test
  fun bracesInRawStringsAfterUnterminatedLiteralsAndInDirectiveCommentsDoNotCount() {
    assertEquals(true, insert("std::regex quoted(R\"(\"\\{)\");\nvoid f() @{"))
    assertEquals(true, insert("auto s = u8R\"x(\n}\n)x\";\nvoid f() @{"))
    // Each branch opens one brace that the shared } closes, and the apostrophe in don't must not
    // swallow the rest.
    assertEquals(true, insert("#if 0\nvoid f(int) {\n  don't\n#else\nvoid f() {\n#endif\n}\nvoid g() @{"))
    // The block comment opened after #endif hides the namespace brace on the next line.
    assertEquals(true, insert("#if A\n#endif /* note\n namespace { */\nvoid f() @{"))
    assertEquals(false, insert("#if A\n#endif // note /* x\n namespace { */\nvoid f() @{"))
    assertEquals(true, insert("#define GLOB \"src/*\"\nnamespace n {\n/* x */\nvoid g() @{\n}"))
  }

  @Test
  fun preprocessorPaths() {
    // balanced: every path totals zero; macro bodies do not count
    assertEquals(true, insert("#ifdef A\nint x;\n#endif\nvoid f() @{"))
    // Each of the three branches adds zero.
    assertEquals(true, insert("#if A\nint a;\n#elif B\nint b;\n#else\nint c;\n#endif\nvoid f() @{"))
    assertEquals(true, insert("#define X {\nvoid f() @{"))
    // unbalanced: the paths differ
    assertEquals(false, insert("#if A\nvoid f() @{\n#else\nvoid g() {\n#endif\n}"))
    assertEquals(false, insert("#if A\n{\n#endif\nvoid f() @{"))
    // stray directive outside any conditional
    assertEquals(false, insert("void f() @{\n#endif"))
    assertEquals(false, insert("void f() @{\n#else"))
    // malformed conditional
    val e = assertThrows(IllegalStateException::class.java) { insert("#if\nvoid f() @{") }
    assertEquals("invalid if-directive: NEW_LINE", e.message)
  }

  @Test
  fun recognisesFunctionAndLambdaBodies() {
    val functions = listOf("void f () @{", "void f() const & @{", "void f() noexcept(true) @{", "auto f() -> decltype(x) @{",
                           "auto f() -> int @{", "auto operator<=>(A a) @{", "A operator>>(A a) @{", "bool operator>=(A a) @{",
                           "operator int*() @{", "void f() override @{", "void f() requires C<T> @{", "std::vector<int> f() @{",
                           "A::A() : x(1) @{", "T& operator[](int i) @{")
    // Every one of these function body forms gives a result holding null.
    assertEquals(functions.map { LooksLikeInvocableBodyLBraceResult(null) }, functions.map(::invocable))
    // Lambdas give a result holding a number instead: 7, 7 and 2 for these three.
    assertEquals(listOf(7, 7, 2).map(::LooksLikeInvocableBodyLBraceResult), listOf("auto l = [](int a) @{", "auto l = [] @{", "[&]() -> int @{").map(::invocable))
    val others = listOf("if (x) @{", "while (x) @{", "struct A @{", "int x = @{", "void f(); @{", "void f() try @{")
    // Control statements, class bodies, initializers, a brace after a finished declaration and a
    // function try block are not function bodies.
    assertEquals(others.map { null }, others.map(::invocable))
  }

  @Test
  fun recognisesNamespaceBodies() {
    fun namespace(src: String) = F.looksLikeNamespaceLBrace(lexer(src), CppWeakKeywords)
    val plain = LooksLikeNamespaceLBraceResult(false, false, false)
    assertEquals(plain, namespace("inline namespace a::b @{"))
    // A nested namespace on a later line leaves every flag false, unlike the same-line cases
    // below.
    assertEquals(plain, namespace("namespace @{\nnamespace b {\n}\n}"))
    // Opened directly inside another namespace on the same line, the brace sets the first flag.
    assertEquals(LooksLikeNamespaceLBraceResult(true, false, false), namespace("namespace a { namespace b @{"))
    // When another namespace opens on the brace's own line, named or not, the last two flags are
    // set.
    assertEquals(LooksLikeNamespaceLBraceResult(false, true, true), namespace("namespace a @{ namespace b {\n} }"))
    assertEquals(LooksLikeNamespaceLBraceResult(false, true, true), namespace("namespace a @{ namespace {\n} }"))
    assertEquals(null, namespace("struct a @{"))
  }

  @Test
  fun recognisesClassBodies() {
    fun classBody(src: String) = F.looksLikeClassBodyLBrace(lexer(src), CppWeakKeywords)
    assertEquals(listOf(true, true, true, true, true),
                 listOf("struct @{", "class A final : public B<int> @{", "class ALIGN_MACRO A @{", "template<class T> struct A<T*> @{",
                        "cbuffer CB @{").map(::classBody))
    assertEquals(listOf(false, false, false, false),
                 listOf("enum E @{", "struct A { void f() @{", "int a[] = @{", "class A; int x @{").map(::classBody))
    // Passing false as the third argument makes cbuffer no longer count as a class.
    assertEquals(false, F.looksLikeClassBodyLBrace(lexer("cbuffer CB @{"), CppWeakKeywords, false))
  }

  @Test
  fun recognisesCaseColons() {
    // Each source is placed after "switch (x) { ", which is 13 characters long.
    fun case(src: String) = F.looksLikeCaseColon(lexer("switch (x) { $src"))
    // The number matches the offset of the label's keyword: 13 for a first label, and 21 = 13 + 8
    // for a second one after "case 1: ". The flag is set when another label precedes it on the
    // line.
    assertEquals(LooksLikeCaseColonResult(false, 13), case("case A::B@:"))
    assertEquals(LooksLikeCaseColonResult(true, 21), case("case 1: case 2@:"))
    assertEquals(LooksLikeCaseColonResult(false, 13), case("default@:"))
    // With the lexer on the statement after the colon, the label before it is still found.
    assertEquals(LooksLikeCaseColonResult(false, 13), case("case 1: @foo();"))
    // A ternary colon, an access specifier and a plain statement give null.
    assertEquals(listOf(null, null, null), listOf("x ? a @: b;", "public@:", "f(); @x").map(::case))
  }

  @Test
  fun baseIndentBeforeToken() {
    fun indent(src: String, offset: Int = src.indexOf('@'), indents: Map<Int, String> = emptyMap()) =
      F.getBaseIndentBeforeToken(context(src, indents), offset)
    assertEquals("    ", indent("void f() {\n    int @x;"))
    assertEquals("\t", indent("void f() {\n\tint @x;"))
    // A token after a multi-line comment takes the indent of the line where the comment starts.
    assertEquals("  ", indent("  /* a\n   b */ @x"))
    // An offset past the end takes the indent of the last line.
    assertEquals("   ", indent("a\n   ", 100))
    assertEquals("", indent("", 0))
    assertEquals("\t\t", indent("void f() {\n    int @x;", indents = mapOf(1 to "\t\t")))
  }

  @Test
  fun indentOfTypeOfFunction() {
    fun indent(src: String) = context(src).let { F.getIndentOfTypeOfFunction(it, it.cachingLexer).toString() }
    // The return type sits on the line before the name, so its indent is the one used.
    assertEquals("  ", indent("int x;\n  static int\n  f() @{"))
    assertEquals("    ", indent("class A {\npublic:\n    void f() @{"))
  }

  @Test
  fun accessSpecifierAndCaseIndentChecks() {
    fun access(src: String) = context(src).let { F.checkIndentBeforeAccessSpecifier(it, it.cachingLexer) }
    // The result carries the indent of the struct's own line.
    assertEquals(F.CheckIndentBeforeAccessSpecifierResult(true, "  "), access("  struct A\n  {\n    int x;\n    @protected:"))
    assertEquals(null, access("void f() {\n  @public:"))
    fun case(src: String) = context(src).let {
      val position = it.cachingLexer.currentPosition
      // The case check must leave the lexer where it found it.
      F.checkIndentBeforeCase(it, it.cachingLexer).also { _ -> assertEquals(position, it.cachingLexer.currentPosition) }
    }
    // In the third source a nested block comes before the label, and the label still counts as a
    // case.
    assertEquals(listOf(true, true, true), listOf("switch (x) {\n  @case 1:", "switch (x) {\n  @default:",
                                                  "switch (x) { case 1: { f(); }\n  @case 2:").map(::case))
    // A label outside any switch, an explicitly defaulted function and a label at the very top are
    // not cases.
    assertEquals(listOf(false, false, false), listOf("void f() {\n  @case 1:", "A() = @default;", "@case 1:").map(::case))
  }

  @Test
  fun braceStyleBeforeDirective() {
    // The lexer stands on ), and a directive lies between it and the brace.
    val context = context("void f(@)\n#if X\n{")
    val style = F.detectBraceStyle(context, context.cachingLexer, "  ")
    assertEquals(F.ReplaceInfo("  ", null, BraceFormatStyle.NEXT_LINE, true), style)
    // The lexer must be back on the ) afterwards.
    assertEquals(CppLexerTokenNodeTypes.RPAR, context.cachingLexer.tokenType)
  }

  @Test
  fun lexerHelpers() {
    fun lBraceBefore(src: String) = lexer(src).also { F.skipBackToLBrace(it) }.tokenStart
    // The balanced { b; } is skipped over, so the brace at 0 is found.
    assertEquals(0, lBraceBefore("{ a; { b; } @c"))
    // Offset 19 is the brace of the #else branch, the nearest one going back.
    assertEquals(19, lBraceBefore("{ a;\n#if X\n{\n#else\n{\n#endif\n @c"))
    // The result is -1 when no brace is found.
    assertEquals(-1, lBraceBefore("a; @c"))
    // Stepping back over the comment and spaces lands on the semicolon.
    assertEquals(";", lexer("x; /* c */@ ").also { F.skipWhitespaceAndCommentsBackIfAny(it) }.tokenText)
    assertEquals(true, F.atAccessSpecifier(lexer("public@:")))
    assertEquals(false, F.atAccessSpecifier(lexer("x ? a @: b")))
  }
}

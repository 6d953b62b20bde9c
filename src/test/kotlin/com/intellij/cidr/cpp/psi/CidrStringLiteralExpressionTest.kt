/*
 * Checks how a C++ string literal expression rewrites the content of one literal. The expression
 * helper wraps plain strings as STRING_LITERAL leaves and blank ones as WHITE_SPACE, all under one
 * composite node. The change helper replaces the text between the first quote and the closing
 * quote. Prefixes and raw delimiters must survive: ordinary literals get their new content
 * escaped, while raw ones take it verbatim.
 */
package com.intellij.cidr.cpp.psi

import com.intellij.cidr.cpp.lexer.CidrTokenTypeProvider
import com.intellij.cidr.cpp.util.CidrStringLiteralUtil
import com.intellij.openapi.util.TextRange
import com.intellij.psi.impl.source.tree.CompositeElement
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.tree.IElementType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class CidrStringLiteralExpressionTest {
  private val types = CidrTokenTypeProvider()

  private fun expression(vararg literals: String): CppStringLiteralExpression {
    val leaves = literals.map { LeafElement(if (it.isBlank()) types.WHITE_SPACE else types.STRING_LITERAL, it) }
    return CppStringLiteralExpression(CompositeElement(IElementType("STRING_EXPRESSION"), *leaves.toTypedArray()), types)
  }

  private fun change(literal: String, newContent: String, unreliable: Boolean = false): String {
    val expression = expression(literal)
    // The range starts after the first quote and ends before the closing one. For u8"abc" it is 3
    // to 6, covering abc; for R"(raw)" it is 2 to 7, covering the parentheses too.
    return expression.changeContentAtSegment(TextRange(literal.indexOf('"') + 1, literal.length - 1), newContent, unreliable).text
  }

  @Test
  fun prefixedLiteralGetsEscapedContentAndKeepsItsPrefix() {
    assertEquals("u8\"x\\\"y\"", change("u8\"abc\"", "x\"y"))
    // Prefix and content are both L here, so only the part inside the quotes may be replaced.
    assertEquals("L\"x\"", change("L\"L\"", "x"))
    assertEquals("u8\"9\"", change("u8\"8\"", "9"))
  }

  @Test
  fun rawLiteralTakesContentVerbatim() {
    assertEquals("R\"(a\"b\\n)\"", change("R\"(raw)\"", "a\"b\\n"))
    // The delimiter x is kept, even though it equals the old body.
    assertEquals("R\"x(R)x\"", change("R\"x(x)x\"", "R"))
  }

  @Test
  fun unreliableContentIsUnescapedFirst() {
    // With the unreliable flag, the backslash-t in the new text is read as one escape and written
    // back as one, not doubled.
    assertEquals("L\"y\\tz\"", change("L\"x\\n\"", "y\\tz", unreliable = true))
  }

  @Test
  fun emptyLiteralsAreFilled() {
    assertEquals("u8\"hi\"", change("u8\"\"", "hi"))
    assertEquals("R\"(hi)\"", change("R\"()\"", "hi"))
  }

  @Test
  fun actualContentIsTakenFromAFullLiteralOfTheSamePrefix() {
    val expression = expression("\"ab\"")
    // Parses the old literal with the expression's codec, then asks what content the new text
    // stands for.
    fun detect(old: String, new: String) =
      expression.detectActualContent(CidrStringLiteralUtil.parseStringLiteral(expression.stringCodec, old), new)
    assertEquals("zz", detect("\"ab\"", "\"zz\""))
    assertEquals("b", detect("R\"(a)\"", "R\"(b)\""))
    // Text that is not a literal is taken as the content as it stands.
    assertEquals("zz", detect("\"ab\"", "zz"))
  }

  @Test
  fun changeAcrossLiteralsRewritesOnlyTheChangedOne() {
    val expression = expression("\"ab\"", " ", "\"cd\"")
    val first = expression.node.getChildren(null)[0]
    // The range 0 to 9 covers the whole text: 4 characters for "ab", 1 space, and 4 for "cd".
    expression.changeContentAtSegment(TextRange(0, 9), "\"ab\" \"xd\"")
    assertEquals("\"ab\" \"xd\"", expression.text)
    // The untouched first literal must keep the very same node.
    assertEquals(first, expression.node.getChildren(null)[0])
  }
}

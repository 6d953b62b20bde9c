package com.intellij.cidr.cpp.psi

import com.intellij.cidr.cpp.lexer.CidrTokenTypeProvider
import com.intellij.cidr.cpp.util.CidrStringCodec
import com.intellij.cidr.cpp.util.CidrStringLiteral
import com.intellij.lang.ASTNode
import com.intellij.psi.tree.TokenSet

/** The PSI element of a C-family string-literal expression: one or more adjacent literal tokens. */
class CppStringLiteralExpression(private val myNode: ASTNode, tokenTypes: CidrTokenTypeProvider) : CidrStringLiteralExpression<CidrStringLiteral> {
  /**
   * Plain and raw literal tokens share one codec, so raw literals are split by the same parser,
   * and the default prefix set applies.
   */
  override val stringCodec = CidrStringCodec(TokenSet.create(tokenTypes.STRING_LITERAL, tokenTypes.RAW_STRING_LITERAL), ::CidrStringLiteral)

  override fun getNode(): ASTNode = myNode

  override fun getText(): String = myNode.text
}

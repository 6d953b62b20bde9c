/*
 * Rewrites the text of string literal leaf nodes under an injection host when the edited content
 * changes. changeContentAtSegment looks for the one literal child that covers the edited segment
 * and hands it to handleLiteralContentChange. If no single literal covers the segment, it narrows
 * the change by common prefix and suffix and rewrites each literal that overlaps it, passing the
 * unreliable flag. handleLiteralContentChange parses the old literal with stringCodec, escapes the
 * new text unless the literal is raw, and replaces the leaf text in place.
 */
package com.intellij.cidr.cpp.psi

import com.intellij.cidr.cpp.util.CidrStringCodec
import com.intellij.cidr.cpp.util.CidrStringLiteral
import com.intellij.cidr.cpp.util.CidrStringLiteralUtil
import com.intellij.lang.ASTNode
import com.intellij.openapi.util.Segment
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.impl.source.tree.LeafElement

interface CidrStringLiteralExpression<T : CidrStringLiteral> : PsiLanguageInjectionHost {

  val stringCodec: CidrStringCodec<T>

  fun handleLiteralContentChange(astNode: ASTNode, newContent: String, unreliable: Boolean): CidrStringLiteralExpression<T> {
    val parsedLiteral = CidrStringLiteralUtil.parseStringLiteral(stringCodec, astNode.text)
    val actualContent = if (unreliable) detectActualContent(parsedLiteral, newContent) else newContent
    // Unreliable text may already hold escapes, so it is unescaped first to avoid escaping twice;
    // a backslash-n pair becomes a newline and is then escaped back to a backslash-n pair.
    val newContentEscaped = if (parsedLiteral.prefix.isRaw) actualContent else StringUtil.escapeStringCharacters(
      if (unreliable) StringUtil.unescapeStringCharacters(actualContent) else actualContent)
    val contents = parsedLiteral.contents
    // An empty raw literal gets the new text inside its empty parentheses, and any other empty
    // literal is rebuilt as its prefix plus the quoted text.
    val newLiteralContent = if (contents.isNotEmpty()) astNode.text.replaceRange(parsedLiteral.contentsStart, parsedLiteral.contentsStart + contents.length, newContentEscaped)
    else if (parsedLiteral.prefix.isRaw) astNode.text.replace("()", "(" + newContentEscaped + ")")
    else parsedLiteral.prefix.prefix + "\"" + newContentEscaped + "\""
    (astNode.psi as LeafElement).replaceWithText(newLiteralContent)
    return this
  }

  fun changeContentAtSegment(segmentInDocument: Segment, newContent: String, unreliable: Boolean = false): CidrStringLiteralExpression<T> {
    val literalNodes = node.getChildren(stringCodec.allLiterals)
    val literalNode = literalNodes.firstOrNull { it.textRange.contains(segmentInDocument) }
    if (literalNode != null) return handleLiteralContentChange(literalNode, newContent, unreliable)

    // For a segment equal to the node's range, with "ab" "cd" changed to "ab" "xd", the prefix is
    // 6 and the suffix is 2, so both ranges cover only the replaced character.
    val commonPrefixLength = StringUtil.commonPrefixLength(node.text, newContent)
    val commonSuffixLength = StringUtil.commonSuffixLength(node.text.subSequence(commonPrefixLength, node.text.length),
                                                           newContent.subSequence(commonPrefixLength, newContent.length))
    val fixingSegment = TextRange.create(segmentInDocument.startOffset + commonPrefixLength, segmentInDocument.endOffset - commonSuffixLength)
    val newFixingSegment = TextRange.create(commonPrefixLength, newContent.length - commonSuffixLength)

    // The intersection is shifted to offsets within the node, so only the changed part of each
    // overlapping literal is replaced.
    literalNodes.forEach { node ->
      node.textRange.intersection(fixingSegment)?.shiftLeft(node.textRange.startOffset)?.let { segment ->
        val newLiteralContent = segment.replace(node.text, newFixingSegment.substring(newContent))
        handleLiteralContentChange(node, newLiteralContent, true)
      }
    }
    return this
  }

  fun detectActualContent(parsedLiteral: T, newContent: String): String {
    val parsedContent = CidrStringLiteralUtil.parseStringLiteral(stringCodec, newContent)
    // The quotes and prefix are stripped only when the new text is itself a literal with the same
    // prefix; otherwise the text is used as given.
    return if (parsedLiteral.prefix == parsedContent.prefix && (parsedLiteral.prefix.isRaw ||
                                                                       StringUtil.isQuotedString(newContent))) parsedContent.contents else newContent
  }
}

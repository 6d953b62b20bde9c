/*
 * Decides whether typing an opening brace in C++ code should also insert a closing one, taking
 * preprocessor conditionals into account. The whole token stream is scanned once, with recursive
 * calls descending into each #if, #ifdef or #ifndef group. Brace deltas are recorded in a tree of
 * DecisionTree and DecisionPoint objects keyed by condition text. The tree is then folded into the
 * smallest and largest brace balance over every combination of branches.
 */
package com.intellij.resharper.cpp.assist

import com.intellij.openapi.util.Ref
import com.intellij.psi.tree.IElementType
import com.intellij.resharper.cpp.lexer.CachingLexer
import com.intellij.resharper.cpp.lexer.CppLexerTokenNodeTypes

object CppPreprocessorAwareBraceMatcher {
  /**
   * Rewinds the shared lexer to token 0 and restores its position in the finally block, so callers
   * see no movement. The token starting at lBraceStart is the brace just typed, so it is left out
   * of every count.
   */
  fun shouldInsertRBrace(lexer: CachingLexer, lBraceStart: Int): Boolean {
    val tree = DecisionTree()

    val restore = lexer.currentPosition
    try {
      lexer.setCurrentToken(0)
      val braceCount = Ref(0)
      scanBlock(lexer, tree, lBraceStart, braceCount)

      // A non-null token here means the top-level scan stopped on an unmatched #endif, #else or
      // #elif, so no decision is made.
      if (lexer.tokenType != null) return false
      if (braceCount.get() < 0) return false
    }
    finally {
      lexer.restore(restore)
    }

    // For example, a top-level count of 0 plus an #ifdef whose branches hold +1 and 0 gives (0,
    // 1), so no brace is inserted; only (0, 0) inserts one.
    val (minCount, maxCount) = tree.calculateMinMaxBraceCount()
    return minCount == 0 && maxCount == 0
  }

  private class DecisionTree {
    private val myNodes = mutableMapOf<String, DecisionPoint>()
    private var myBraceCount: Int = 0

    /**
     * A repeated condition string reuses the same DecisionPoint, so braces from separate blocks
     * with equal conditions are summed in one pair of branches.
     */
    fun getDecisionPoint(condition: String): DecisionPoint {
      return myNodes.getOrPut(condition) {
        DecisionPoint(DecisionTree(), DecisionTree())
      }
    }

    /**
     * Adds this level's own delta to the per-condition minima and maxima, treating the decision
     * points as independent of each other.
     */
    fun calculateMinMaxBraceCount(): Pair<Int, Int> {
      var min = myBraceCount
      var max = myBraceCount

      for (dp in myNodes.values) {
        val (minChild, maxChild) = dp.calculateMinMaxBraceCount()
        min += minChild
        max += maxChild
      }

      return min to max
    }

    fun eatTt(tt: IElementType?): Int {
      fun eat(n: Int): Int {
        myBraceCount += n
        return n
      }

      return when (tt) {
        CppLexerTokenNodeTypes.LBRACE -> eat(+1)
        CppLexerTokenNodeTypes.RBRACE -> eat(-1)
        else -> 0
      }
    }
  }

  private data class DecisionPoint(
    val trueBranch: DecisionTree,
    val falseBranch: DecisionTree
  ) {
    /**
     * The two branches exclude each other, so the lowest and highest of them bound this point.
     */
    fun calculateMinMaxBraceCount(): Pair<Int, Int> {
      val (minTrue, maxTrue) = trueBranch.calculateMinMaxBraceCount()
      val (minFalse, maxFalse) = falseBranch.calculateMinMaxBraceCount()
      return minOf(minTrue, minFalse) to maxOf(maxTrue, maxFalse)
    }
  }

  /**
   * braceCount carries the running balance in and out. On end of input it is replaced by the
   * lowest balance seen, so a dip below zero is reported. On #endif, #else or #elif it returns at
   * once, leaving that token for scanBranches.
   */
  private fun scanBlock(lexer: CachingLexer, root: DecisionTree, lBraceStart: Int, braceCount: Ref<Int>) {
    var minCount = braceCount.get()

    while (true) {
      val token = lexer.tokenType
      when (token) {
        CppLexerTokenNodeTypes.IFDEF_DIRECTIVE,
        CppLexerTokenNodeTypes.IFNDEF_DIRECTIVE,
        CppLexerTokenNodeTypes.IF_DIRECTIVE -> {
          lexer.advance()
          val condition = readCondition(lexer, token)
          scanBranches(lexer, root, condition, lBraceStart, braceCount)
          minCount = minCount.coerceAtMost(braceCount.get())
        }
        CppLexerTokenNodeTypes.ENDIF_DIRECTIVE,
        CppLexerTokenNodeTypes.ELSE_DIRECTIVE,
        in CppLexerTokenNodeTypes.ELIF_DIRECTIVES -> {
          // exit the scan
          return
        }
        null -> {
          // the end of the scanned block
          braceCount.set(minCount)
          return
        }
        else -> {
          if (lexer.tokenStart != lBraceStart) {
            braceCount.set(braceCount.get() + root.eatTt(token))
            minCount = minCount.coerceAtMost(braceCount.get())
          }
          lexer.advance()
        }
      }
    }
  }

  private fun readCondition(lexer: CachingLexer, tt: IElementType?): String {
    val suffix = when (tt) {
      // For example, "#ifdef FOO" becomes "FOO!D" and "#if FOO" stays "FOO", so these keys never
      // collide.
      CppLexerTokenNodeTypes.IFDEF_DIRECTIVE, CppLexerTokenNodeTypes.ELIFDEF_DIRECTIVE -> "!D"
      CppLexerTokenNodeTypes.IFNDEF_DIRECTIVE, CppLexerTokenNodeTypes.ELIFNDEF_DIRECTIVE -> "!ND"
      else -> ""
    }

    val condition: String
    if (lexer.tokenType == CppLexerTokenNodeTypes.CODE_DIRECTIVE_CONTENT) {
      condition = lexer.tokenText.trim() + suffix

      // skip the condition (it's already used)
      lexer.advance()
    }
    else {
      throw IllegalStateException("invalid if-directive: ${lexer.tokenType}")
    }

    return condition
  }

  private fun scanBranches(lexer: CachingLexer, root: DecisionTree, condition: String, lBraceStart: Int, braceCount: Ref<Int>) {
    val dp = root.getDecisionPoint(condition)

    // the true branch
    val trueBranchBraceCount = Ref(braceCount.get())
    scanBlock(lexer, dp.trueBranch, lBraceStart, trueBranchBraceCount)

    val token = lexer.tokenType
    when (token) {
      null -> {
        // the code ends inside the conditional block, nothing more to scan
      }
      // With no #else, braceCount keeps its value from before the group; the true branch's braces
      // live only in the tree.
      CppLexerTokenNodeTypes.ENDIF_DIRECTIVE -> {
        // there is no else or elif directives, skip '#endif'
        lexer.advance()
      }
      CppLexerTokenNodeTypes.ELSE_DIRECTIVE -> {
        lexer.advance()

        // the false branch
        val falseBranchBraceCount = Ref(braceCount.get())
        scanBlock(lexer, dp.falseBranch, lBraceStart, falseBranchBraceCount)

        // For example, true branch 1 and false branch 0 give 0: the lower balance is carried
        // forward.
        braceCount.set(trueBranchBraceCount.get().coerceAtMost(falseBranchBraceCount.get()))

        when {
          lexer.tokenType == CppLexerTokenNodeTypes.ENDIF_DIRECTIVE ->
            // skip the '#endif' token
            lexer.advance()
          lexer.tokenType != null -> {
            // the unexpected end of the code
            throw IllegalStateException("PP-conditional code ends unexpectedly: ${lexer.tokenType}")
          }
        }
      }
      in CppLexerTokenNodeTypes.ELIF_DIRECTIVES -> {
        lexer.advance()

        // read a new condition
        val newCondition = readCondition(lexer, token)

        val falseBranchBraceCount = Ref(braceCount.get())
        // Each #elif is stored as a nested decision point inside the false branch, so a chain
        // becomes a right-leaning tree.
        scanBranches(lexer, dp.falseBranch, newCondition, lBraceStart, falseBranchBraceCount)

        braceCount.set(trueBranchBraceCount.get().coerceAtMost(falseBranchBraceCount.get()))
      }
      else -> {
        // the unexpected end of the code
        throw IllegalStateException("PP-conditional code ends unexpectedly: ${lexer.tokenType}")
      }
    }
  }
}

/*
 * Bundles the token types and language kind an OCLexer is built with; the constructor is private,
 * so instances come through forLanguage(...).build().
 */
package com.intellij.cidr.cpp.lexer

import com.jetbrains.cidr.lang.CLanguageKind

class CidrLexerSettings private constructor(val tokenTypeProvider: CidrTokenTypeProvider, val languageKind: CLanguageKind) {

  class Builder(private val tokenTypeProvider: CidrTokenTypeProvider, private val languageKind: CLanguageKind) {
    fun build(): CidrLexerSettings = CidrLexerSettings(tokenTypeProvider, languageKind)
  }

  companion object {
    @JvmStatic
    fun forLanguage(tokenTypeProvider: CidrTokenTypeProvider, languageKind: CLanguageKind): Builder = Builder(tokenTypeProvider, languageKind)
  }
}

package com.intellij.cidr.cpp.lexer

import com.intellij.lexer.LayeredLexer
import com.jetbrains.cidr.lang.CLanguageKind

open class OCLexerWithDirectives(settings: CidrLexerSettings) : LayeredLexer(OCLexer(settings)) {

  @JvmField
  protected val myTokenTypeProvider: CidrTokenTypeProvider

  init {
    // The flag is read before anything changes so that the finally block restores the value seen
    // on entry; a null value counts as false.
    val disableLayersFlag = LayeredLexer.ourDisableLayersFlag.get() == true
    myTokenTypeProvider = settings.tokenTypeProvider
    try {
      if (disableLayersFlag) LayeredLexer.ourDisableLayersFlag.remove()
      // Each layer starts the directive lexer in the lexer state matching its directive kind
      registerLayer(MyCodeDirectiveLexer(settings, 8), myTokenTypeProvider.DIRECTIVE_CONTENT)
      registerLayer(MyCodeDirectiveLexer(settings, 12), myTokenTypeProvider.PRAGMA_DIRECTIVE_CONTENT)
      registerLayer(MyCodeDirectiveLexer(settings, 10), myTokenTypeProvider.INCLUDE_DIRECTIVE_CONTENT)
    }
    finally {
      if (disableLayersFlag) LayeredLexer.ourDisableLayersFlag.set(true)
    }
  }

  protected class MyCodeDirectiveLexer(settings: CidrLexerSettings, private val myInitialState: Int) : OCLexer(settings) {
    override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
      // The caller's initialState is discarded, so every restart of this layer, including an
      // incremental one, begins in the state fixed at construction.
      super.start(buffer, startOffset, endOffset, myInitialState)
    }
  }

  companion object {

    @JvmStatic
    fun createDefault(tokenTypeProvider: CidrTokenTypeProvider): OCLexerWithDirectives {
      // Uses the OBJ_CPP language kind and the builder's defaults for every other setting.
      return OCLexerWithDirectives(CidrLexerSettings.forLanguage(tokenTypeProvider, CLanguageKind.OBJ_CPP).build())
    }
  }
}

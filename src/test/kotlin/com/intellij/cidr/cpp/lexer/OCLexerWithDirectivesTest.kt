/*
 * Checks how the layered Objective-C++ lexer splits preprocessor directives. The contents of each
 * directive go to a nested lexer that yields header paths, identifiers and numbers, while the bare
 * lexer keeps those contents as one token. The tokens helper renders each token as its type plus
 * its text and can record lexer states, and layered drops line breaks so expectations stay short.
 * Further tests cover comments opened on directive lines, the thread-local LayeredLexer flag, and
 * the start state of a directive's own lexer.
 */
package com.intellij.cidr.cpp.lexer

import com.intellij.lexer.LayeredLexer
import com.intellij.lexer.Lexer
import com.jetbrains.cidr.lang.CLanguageKind
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class OCLexerWithDirectivesTest {
  private val types = CidrTokenTypeProvider()
  private val settings = CidrLexerSettings.forLanguage(types, CLanguageKind.OBJ_CPP).build()
  private val sample = "#include <stdio.h>\n#pragma once\n#define MAX 10\nint x;\n"

  /**
   * Drives the lexer from start until tokenType is null, rendering each token as "TYPE text". When
   * states is given, it gets the state before each advance, so the two lists stay aligned by
   * index.
   */
  private fun tokens(lexer: Lexer, text: String, states: MutableList<Int>? = null): List<String> {
    lexer.start(text)
    val tokens = mutableListOf<String>()
    while (lexer.tokenType != null) {
      tokens += "${lexer.tokenType} ${text.substring(lexer.tokenStart, lexer.tokenEnd)}"
      states?.add(lexer.state)
      lexer.advance()
    }
    return tokens
  }

  /**
   * Dropping NEW_LINE tokens lets expectations list only the meaningful tokens. A continued line's
   * backslash-newline lexes as WHITE_SPACE, not NEW_LINE, so it survives the filter.
   */
  private fun layered(text: String) = tokens(OCLexerWithDirectives.createDefault(types), text).filter { !it.startsWith("NEW_LINE") }

  @Test
  fun directiveContentsAreLexedByTheirLayers() {
    val states = mutableListOf<Int>()
    assertEquals(listOf("DIRECTIVE #include", "WHITE_SPACE  ", "HEADER_PATH <stdio.h>", "NEW_LINE \n",
                        "DIRECTIVE #pragma", "WHITE_SPACE  ", "IDENTIFIER once", "NEW_LINE \n",
                        "DIRECTIVE #define", "WHITE_SPACE  ", "IDENTIFIER MAX", "WHITE_SPACE  ", "NUMBER 10", "NEW_LINE \n",
                        "KEYWORD int", "WHITE_SPACE  ", "IDENTIFIER x", "OPERATOR ;", "NEW_LINE \n"),
                 tokens(OCLexerWithDirectives.createDefault(types), sample, states))
    // Only tokens lexed inside a directive's contents report 1024. The whitespace right after
    // #include is 0, but the whitespace between MAX and 10 is 1024.
    assertEquals(listOf(0, 0, 1024, 0, 0, 0, 1024, 0, 0, 0, 1024, 1024, 1024), states.take(13))
    // Objective-C++: both languages' keywords; a continued line stays in the directive, where # is an operator
    assertEquals(listOf("KEYWORD @end", "WHITE_SPACE  ", "KEYWORD nullptr"), layered("@end nullptr"))
    // After the backslash-newline the lexer is still inside the #define, so #a lexes as an
    // operator and an identifier, not as a new directive.
    assertEquals(listOf("DIRECTIVE #define", "WHITE_SPACE  ", "IDENTIFIER S", "OPERATOR (", "IDENTIFIER a", "OPERATOR )",
                        "WHITE_SPACE \\\n", "OPERATOR #", "IDENTIFIER a", "IDENTIFIER x"),
                 layered("#define S(a)\\\n#a\nx"))
  }

  @Test
  fun codeLexesAsWithTheBareLexerWhichKeepsDirectiveContents() {
    // The last five tokens form the plain code line, and they must match the bare lexer's output.
    val bare = tokens(OCLexer(settings), sample)
    assertEquals(bare.takeLast(5), tokens(OCLexerWithDirectives.createDefault(types), sample).takeLast(5))
    // Without layers, each directive's contents stay one token whose type depends on the
    // directive.
    assertEquals(listOf("INCLUDE_DIRECTIVE_CONTENT <stdio.h>", "PRAGMA_DIRECTIVE_CONTENT once", "DIRECTIVE_CONTENT MAX 10"),
                 bare.filter { it.contains("CONTENT") })
    // An escaped quote does not end a u8 literal, and a raw literal runs across the newline up to
    // its closing )x".
    assertEquals(listOf("STRING_LITERAL u8\"a\\\"\"", "WHITE_SPACE  ", "RAW_STRING_LITERAL R\"x(a)\"\n)x\"", "OPERATOR ;"),
                 tokens(OCLexer(settings), "u8\"a\\\"\" R\"x(a)\"\n)x\";"))
  }

  @Test
  fun aBlockCommentOpenedOnADirectiveLineRunsToItsEnd() {
    // The block comment opened after #endif takes the next line too, and x after it is plain code.
    assertEquals(listOf("DIRECTIVE #endif", "WHITE_SPACE  ", "BLOCK_COMMENT /* a\n b */", "IDENTIFIER x"), layered("#endif /* a\n b */\nx"))
    assertEquals(listOf("DIRECTIVE #endif", "WHITE_SPACE  ", "EOL_COMMENT // a /* b", "IDENTIFIER x"), layered("#endif // a /* b\nx"))
    assertEquals(listOf("DIRECTIVE #define", "WHITE_SPACE  ", "IDENTIFIER GLOB", "WHITE_SPACE  ", "STRING_LITERAL \"src/*\"",
                        "DIRECTIVE #if", "WHITE_SPACE  ", "IDENTIFIER A", "KEYWORD int", "WHITE_SPACE  ", "IDENTIFIER x", "OPERATOR ;",
                        "DIRECTIVE #endif", "BLOCK_COMMENT /* c */"),
                 layered("#define GLOB \"src/*\"\n#if A\nint x;\n#endif\n/* c */"))
  }

  @Test
  fun disableFlagIsRestored() {
    val expected = layered(sample)
    // The flag is thread-local. With it set, the layered output must still match, and lexing must
    // leave the value the caller set.
    LayeredLexer.ourDisableLayersFlag.set(true)
    try {
      assertEquals(expected, layered(sample))
      assertEquals(true, LayeredLexer.ourDisableLayersFlag.get())
    }
    finally {
      LayeredLexer.ourDisableLayersFlag.remove()
    }
    // After remove, lexing must not leave a value behind.
    layered(sample)
    assertNull(LayeredLexer.ourDisableLayersFlag.get())
  }

  /**
   * Exposes the protected directive lexer so it can be started on its own.
   */
  private class Subclass(private val s: CidrLexerSettings) : OCLexerWithDirectives(s) {
    fun includeLexer(): Lexer = MyCodeDirectiveLexer(s, 10)
  }

  @Test
  fun directiveLexerStartsInItsOwnState() {
    val lexer = Subclass(settings).includeLexer()
    // Started with state 0, the directive lexer still reports the state 10 it was created with.
    lexer.start("<a.h>", 0, 5, 0)
    assertEquals(10, lexer.state)
    assertEquals(listOf("HEADER_PATH <a.h>"), tokens(lexer, "<a.h>"))
  }
}

package com.intellij.cidr.cpp.util

object CidrStringLiteralUtil {

  /** Splits a literal's text; text that is no literal of a known prefix comes back whole as the contents of a plain one. */
  @JvmStatic
  fun <T : CidrStringLiteral> parseStringLiteral(codec: CidrStringCodec<T>, text: String): T {
    val quote = text.indexOf('"')
    // Text with no quote, or with an unknown word before its first quote, becomes a plain literal
    // holding the whole text.
    if (quote < 0 || text.substring(0, quote) !in codec.prefixes) return codec.createLiteral(CidrStringLiteralPrefix(""), text, "")
    val prefix = CidrStringLiteralPrefix(text.substring(0, quote))
    var start = quote + 1
    // Without a closing quote the contents run to the end; a lone opening quote gives empty
    // contents.
    var end = if (text.length > start && text.endsWith('"')) text.length - 1 else text.length
    var delimiter = ""
    if (prefix.isRaw) {
      val open = text.indexOf('(', start)
      if (open >= 0) {
        delimiter = text.substring(start, open)
        start = open + 1
      }
      // Example: R"ab(x)ab" gives delimiter ab, start 5, end 6, contents x. The start check keeps
      // end from falling before start.
      if (text.endsWith(")$delimiter\"") && text.length - delimiter.length - 2 >= start) end = text.length - delimiter.length - 2
    }
    return codec.createLiteral(prefix, text.substring(start, end), delimiter)
  }
}

/*
 * Word sets that the typing assist matches identifier tokens against. Callers test one role at a
 * time against the public role sets, while isKeyword answers from a private union of them plus the
 * remaining C++ keywords.
 */
package com.intellij.resharper.cpp.assist

/** Keywords lexed as identifiers, grouped by the role the typing assist looks for; also the C++ keyword provider. */
object CppWeakKeywords : ICppWeakKeywordsProvider {
  val ACCESS_SPECIFIERS = setOf("public", "protected", "private")
  val CASE = setOf("case")
  val DEFAULT = setOf("default")
  /**
   * Holds exactly case and default, so a single membership test covers both label kinds.
   */
  val CASE_LABELS = CASE + DEFAULT
  val SWITCH = setOf("switch")
  val CLASS_SPECIFIERS = setOf("class", "struct", "union")
  /**
   * cbuffer is in none of the sets that make up KEYWORDS, so isKeyword returns false for it even
   * though this set matches it.
   */
  val CLASS_SPECIFIERS_AND_CBUFFER = CLASS_SPECIFIERS + "cbuffer"
  val CVREF_QUALIFIERS = setOf("const", "volatile")
  val FINAL_OR_SEALED = setOf("final", "sealed")
  /**
   * final, sealed and override are likewise absent from KEYWORDS, so isLikelyIdentifier still
   * treats them as identifiers.
   */
  val VIRTUAL_SPECIFIERS = FINAL_OR_SEALED + "override"
  val DECLTYPE = setOf("decltype")
  val NAMESPACE = setOf("namespace")
  val OPERATOR = setOf("operator")
  val REQUIRES = setOf("requires")
  val EXCEPTION_SPECIFIERS = setOf("noexcept", "throw")
  val SIMPLE_TYPE_SPECIFIERS = setOf("char", "char8_t", "char16_t", "char32_t", "wchar_t", "bool", "short", "int", "long",
                                     "signed", "unsigned", "float", "double", "void", "auto")

  /**
   * Built once when the object is initialized. The split adds the remaining keywords word by word,
   * and words shared between sets collapse because the result is a Set.
   */
  private val KEYWORDS = ACCESS_SPECIFIERS + CASE_LABELS + SWITCH + CLASS_SPECIFIERS + CVREF_QUALIFIERS + DECLTYPE +
    NAMESPACE + OPERATOR + REQUIRES + EXCEPTION_SPECIFIERS + SIMPLE_TYPE_SPECIFIERS +
    ("alignas alignof asm break catch concept consteval constexpr constinit const_cast continue co_await co_return " +
     "co_yield delete do dynamic_cast else enum explicit export extern false for friend goto if inline mutable new " +
     "nullptr register reinterpret_cast return sizeof static static_assert static_cast template this thread_local " +
     "true try typedef typeid typename using virtual while").split(' ')

  override fun isKeyword(text: String): Boolean = text in KEYWORDS
}

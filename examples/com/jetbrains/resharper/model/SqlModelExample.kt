// Both peers of the SQL highlighting model: one side answers each call from its request, the other makes the calls.
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

/**
 * Words are upper-cased before they are compared, so "where" also counts as a keyword.
 */
private val KEYWORDS = setOf("SELECT", "FROM", "WHERE")
private val WORD = Regex("\\w+")

/**
 * Each word is paired with a half-open range; a Regex range ends on the word's last character, so
 * one is added: "SELECT" at 0 gives 0 to 6.
 */
private fun words(text: String) = WORD.findAll(text).map { it.value to RdTextRange(it.range.first, it.range.last + 1) }.toList()
private fun syntax(args: SqlRequestArgs) = words(args.text).map { (w, r) -> SqlSyntaxHighlightingResultItem(if (w.uppercase() in KEYWORDS) "KEYWORD" else "IDENTIFIER", r) }
/**
 * Only keywords not already in upper case are reported, each with one quick fix named "UpperCase";
 * in the demo text that is just "where".
 */
private fun inspections(args: SqlRequestArgs) = words(args.text).filter { (w, _) -> w.uppercase() in KEYWORDS && w != w.uppercase() }
  .map { (_, r) -> SqlInspectionHighlightingResultItem("LowerCaseKeyword", listOf(SqlContextActionInfo("UpperCase", SqlContextActionKind.QuickFix, "To upper case")), r) }
/**
 * The prefix is the run of letters and digits just before the caret; for the demo text with the
 * caret at the end, it is "i".
 */
private fun prefix(args: SqlRequestArgs, caret: Int) = args.text.substring(0, caret).takeLastWhile { it.isLetterOrDigit() }

fun main() {
  val lifetime = LifetimeDefinition()
  // The two ends are linked: handlers are set on the backend end and calls are started from the
  // frontend end, so every handler is set before the calls below.
  val (frontendProtocol, backendProtocol) = Protocol.connected(lifetime)
  val backend = backendProtocol.dataGripSqlHighlightingModel
  backend.getSyntaxHighlightings.set { _, args -> syntax(args) }
  backend.getInspectionResults.set { _, args -> inspections(args) }
  backend.getCompleteAnalysisResults.set { _, args -> SqlCompleteAnalysisResult(syntax(args) + inspections(args)) }
  // Upper-cases the first word at or after the start offset; if no word is found, the result is
  // null.
  backend.executeContextAction.set { _, args ->
    WORD.find(args.text, args.startOffset)?.let { args.text.replaceRange(it.range, it.value.uppercase()) }
  }
  backend.getCompletionResults.set { _, args ->
    val prefix = prefix(args, args.caretOffset)
    // Candidates are the distinct words of the text that start with the prefix, excluding the
    // prefix itself; with prefix "i" only "id" remains, at index 0.
    val items = words(args.text).map { it.first }.distinct().filter { it.startsWith(prefix) && it != prefix }
      .mapIndexed { i, w -> SqlLookupResultItem(w, i, SqlLookupItemKind.Identifier, SqlLookupItemPresentation(emptyList()), null) }
    SqlCompletionResult(items, prefix.length, 0)
  }
  backend.applyCompletion.set { _, args ->
    val start = args.caretOffset - prefix(args, args.caretOffset).length
    // The prefix is replaced with the item's text and the caret moves to the end of it: "i" at 23
    // becomes "id" and the caret is 25.
    AfterSqlCompletionAppliedResult(args.text.replaceRange(start, args.caretOffset, args.lookupItem.text), start + args.lookupItem.text.length)
  }
  backend.getReformattedText.set { _, args ->
    val range = args.range.startOffset until args.range.endOffset
    // Only the range changes: its text is trimmed, and each run of whitespace becomes a single
    // space.
    args.text.replaceRange(range, args.text.substring(range).trim().replace(Regex("\\s+"), " "))
  }

  val frontend = frontendProtocol.dataGripSqlHighlightingModel
  val text = "SELECT id FROM t where i"
  val request = SqlInspectionRequestArgs("1", "PostgreSQL", text)
  println("syntax highlightings: " + frontend.getSyntaxHighlightings.start(request).get())
  // first() needs at least one inspection result, and "where" supplies it.
  val inspection = frontend.getInspectionResults.start(request).get().first()
  println("inspection results: $inspection")
  println("complete analysis: " + frontend.getCompleteAnalysisResults.start(request).get())
  println("context action: " + frontend.executeContextAction.start(SqlContextActionArgs(
    inspection.highlightingName, inspection.range.startOffset, inspection.contextActions.first().className, "2", "PostgreSQL", text)).get())
  val completion = frontend.getCompletionResults.start(SqlCompletionArgs(text.length, "3", "PostgreSQL", text)).get()!!
  println("completion: $completion")
  println("applied completion: " + frontend.applyCompletion.start(SqlCompletionApplicationArgs(text.length, completion.lookupItems.first(), "4", "PostgreSQL", text)).get())
  // Offsets 0 to 16 cover "select  id\n from", which becomes "select id from"; the rest of the
  // text is left unchanged.
  println("reformatted: " + frontend.getReformattedText.start(SqlReformatActionArgs(RdTextRange(0, 16), "5", "PostgreSQL", "select  id\n from t where i")).get())
  lifetime.terminate()
}

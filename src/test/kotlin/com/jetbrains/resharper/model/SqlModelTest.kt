/*
 * Checks the SQL model's wire format and the calls made between two protocol ends. Values go
 * through write and read as polymorphic data, using the serializers that ExternalServicesRoot
 * registers, and read also demands that every byte is consumed. One test reads values with a set
 * that knows only the fallback _Unknown types and the analysis result, then checks that what it
 * kept writes back unchanged. Another connects two protocols, sets handlers on one end and calls
 * them from the other. A last test pins equality of the argument classes to every field and the
 * exact class.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.ByteArrayBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class SqlModelTest {
  private val range = RdTextRange(2, 5)
  private val action = SqlContextActionInfo("Fix", SqlContextActionKind.QuickFix, "Fix it")
  private val syntax = SqlSyntaxHighlightingResultItem("SQL_KEYWORD", range)
  private val inspection = SqlInspectionHighlightingResultItem("Unused", listOf(action), range)
  private val tail = SqlLookupItemTailFragment("()")
  private val presentation = SqlLookupItemPresentation(listOf(tail))
  private val lookup = SqlLookupResultItem("count", 1, SqlLookupItemKind.Keyword, presentation, null)
  private val contextArgs = SqlContextActionArgs("Unused", 2, "Fix", "1", "pg", "select 1")

  /**
   * Each call builds a new registry and fills it through ExternalServicesRoot.
   */
  private fun modelSerializers() = Serializers().also { ExternalServicesRoot.register(it) }

  private fun write(serializers: ISerializers, value: Any) =
    ByteArrayBuffer().also { serializers.writePolymorphic(SerializationCtx(serializers), it, value) }.toByteArray()

  /**
   * The declaration names the base type the read expects. The assertion checks that reading used
   * up the whole buffer.
   */
  private fun <T : Any> read(serializers: ISerializers, bytes: ByteArray, declaration: IAbstractDeclaration<T>? = null): T {
    val buffer = ByteArrayBuffer(bytes)
    return serializers.readPolymorphic(SerializationCtx(serializers), buffer, declaration).also { assertEquals(bytes.size, buffer.position) }
  }

  @Test
  fun `every registered type is written under its id and read back equal`() {
    val serializers = modelSerializers()
    val values = listOf(
      SqlContextActionKind.Intention, SqlLookupItemKind.Identifier, action, inspection, syntax,
      SqlCompleteAnalysisResult(listOf(syntax, inspection)), SqlInspectionRequestArgs(null, "pg", "select 1"), contextArgs,
      SqlCompletionArgs(7, "1", "pg", "select"), SqlCompletionApplicationArgs(7, lookup, "1", "pg", "select co"),
      SqlCompletionResult(listOf(lookup), 2, 0), lookup, AfterSqlCompletionAppliedResult("select count", 12),
      presentation, tail, SqlReformatActionArgs(range, "1", "pg", "select  1"))
    for (value in values) {
      val bytes = write(serializers, value)
      // Each model type's Companion is its marshaller, and the first eight bytes written must be
      // that marshaller's id.
      val companion = value.javaClass.getField("Companion").get(null) as IMarshaller<*>
      assertEquals(companion.id, RdId(ByteArrayBuffer(bytes).readLong()), value.javaClass.name)
      // Read with no declaration, the bytes must give back an equal value.
      assertEquals(value, read<Any>(serializers, bytes))
    }
  }

  @Test
  fun `unknown subtypes are read as _Unknown with their bytes kept and written back intact`() {
    val full = modelSerializers()
    // This set knows the two _Unknown types and SqlCompleteAnalysisResult, but none of the
    // concrete args or items.
    val partial = Serializers().apply {
      register(SqlRequestArgs_Unknown); register(SqlHighlightingResultItem_Unknown); register(SqlCompleteAnalysisResult)
    }

    // Read against the SqlRequestArgs declaration, the args come back as the _Unknown type, with
    // their base fields decoded and the unread id kept.
    val request = read(partial, write(full, contextArgs), SqlRequestArgs) as SqlRequestArgs_Unknown
    assertEquals(listOf("1", "pg", "select 1"), listOf(request.id, request.dialectId, request.text))
    assertEquals(RdId(1754684981647589319), request.unknownId)
    // Written back by the partial set, the kept bytes read under the full set as the original
    // args.
    assertEquals(contextArgs, read<Any>(full, write(partial, request)))

    val analysis = SqlCompleteAnalysisResult(listOf(inspection))
    // Inside a container it knows, the unknown inspection item is read as the _Unknown item and
    // still has its range.
    val item = read<SqlCompleteAnalysisResult>(partial, write(full, analysis)).items.single() as SqlHighlightingResultItem_Unknown
    assertEquals(range, item.range)
    assertEquals(RdId(-26529569072003699), item.unknownId)
    // Rewriting the container with the unknown item gives the same bytes as the original did.
    assertArrayEquals(write(full, analysis), write(partial, SqlCompleteAnalysisResult(listOf(item))))
  }

  @Test
  fun `each call is answered by the other side's handler`() {
    val lifetime = LifetimeDefinition()
    // Destructures two connected ends. The next line asserts that an end's model property gives
    // the same instance on every access.
    val (client, server) = Protocol.connected(lifetime)
    val backend = server.dataGripSqlHighlightingModel
    assertSame(backend, server.dataGripSqlHighlightingModel)
    // Handlers are set on the server end only, and each builds its answer from the args it gets.
    backend.getSyntaxHighlightings.set { _, args -> listOf(SqlSyntaxHighlightingResultItem(args.text, range)) }
    backend.getInspectionResults.set { _, args -> listOf(SqlInspectionHighlightingResultItem(args.dialectId, listOf(action), range)) }
    backend.getCompleteAnalysisResults.set { _, args -> SqlCompleteAnalysisResult(listOf(SqlSyntaxHighlightingResultItem(args.text, range), inspection)) }
    backend.executeContextAction.set { _, args -> if (args.startOffset < 0) null else args.appliedContextActionClass + args.startOffset }
    backend.getCompletionResults.set { _, args -> SqlCompletionResult(listOf(lookup), args.caretOffset, 0) }
    backend.applyCompletion.set { _, args -> AfterSqlCompletionAppliedResult(args.text + args.lookupItem.text, args.caretOffset) }
    backend.getReformattedText.set { _, args -> args.text.substring(args.range.startOffset, args.range.endOffset) }

    // The client end starts each call, and the result holds the server handler's answer.
    val frontend = client.dataGripSqlHighlightingModel
    val request = SqlInspectionRequestArgs("1", "pg", "select 1")
    assertEquals(listOf(SqlSyntaxHighlightingResultItem("select 1", range)), frontend.getSyntaxHighlightings.start(request).get())
    assertEquals(listOf(SqlInspectionHighlightingResultItem("pg", listOf(action), range)), frontend.getInspectionResults.start(request).get())
    assertEquals(SqlCompleteAnalysisResult(listOf(SqlSyntaxHighlightingResultItem("select 1", range), inspection)),
      frontend.getCompleteAnalysisResults.start(request).get())
    // The answer is "Fix" plus the start offset 2.
    assertEquals("Fix2", frontend.executeContextAction.start(contextArgs).get())
    // A negative start offset makes the handler answer null, and the client receives null.
    assertNull(frontend.executeContextAction.start(SqlContextActionArgs("Unused", -1, "Fix", null, "pg", "")).get())
    assertEquals(SqlCompletionResult(listOf(lookup), 3, 0), frontend.getCompletionResults.start(SqlCompletionArgs(3, "1", "pg", "sel")).get())
    assertEquals(AfterSqlCompletionAppliedResult("select count", 9),
      frontend.applyCompletion.start(SqlCompletionApplicationArgs(9, lookup, "1", "pg", "select ")).get())
    // The range 2 to 5 of "select 1" is "lec".
    assertEquals("lec", frontend.getReformattedText.start(SqlReformatActionArgs(range, "1", "pg", "select 1")).get())
    // Ends the lifetime that both protocol ends were created under.
    lifetime.terminate()
  }

  @Test
  fun `args compare and hash by every field, base fields included, and by exact class`() {
    val equalPairs = listOf(
      contextArgs to SqlContextActionArgs("Unused", 2, "Fix", "1", "pg", "select 1"),
      SqlReformatActionArgs(range, null, "pg", "t") to SqlReformatActionArgs(RdTextRange(2, 5), null, "pg", "t"),
      SqlCompletionApplicationArgs(1, lookup, "1", "pg", "t") to SqlCompletionApplicationArgs(1, lookup.copy(), "1", "pg", "t"))
    for ((a, b) in equalPairs) {
      assertEquals(a, b)
      assertEquals(a.hashCode(), b.hashCode())
    }
    // Text is a base field, as SqlRequestArgs_Unknown exposes it above, and it still takes part in
    // equality.
    assertNotEquals(contextArgs, SqlContextActionArgs("Unused", 2, "Fix", "1", "pg", "select 2"))
    assertNotEquals(SqlReformatActionArgs(range, "1", "pg", "t"), SqlReformatActionArgs(RdTextRange(2, 6), "1", "pg", "t"))
    // Equal base field values under different classes do not make the args equal.
    assertNotEquals(SqlInspectionRequestArgs("1", "pg", "t"), SqlCompletionArgs(0, "1", "pg", "t"))
  }
}

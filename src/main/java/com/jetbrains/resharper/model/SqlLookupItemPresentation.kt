/*
 * Holds the display tail of an SQL lookup item as an ordered list of text fragments. The companion
 * marshaller writes and reads that list as a length prefix followed by each fragment, and print
 * renders it through PrettyPrinter.
 */
package com.jetbrains.resharper.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/** #SqlLookupItemPresentation */
data class SqlLookupItemPresentation (
    val tailFragments: List<SqlLookupItemTailFragment>
) : IPrintable {
    companion object : IMarshaller<SqlLookupItemPresentation> {
        override val _type: KClass<SqlLookupItemPresentation> = SqlLookupItemPresentation::class
        override val id: RdId get() = RdId(-6572856019390428670)
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SqlLookupItemPresentation)  {
            // The size goes first so that read knows how many fragments follow; an empty list
            // writes only the count 0.
            buffer.writeInt(value.tailFragments.size); value.tailFragments.forEach { SqlLookupItemTailFragment.write(ctx, buffer, it) }
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SqlLookupItemPresentation  {
            // Reads the count, then that many fragments in the order they were written, so three
            // fragments come back as a list of three in the same order.
            val tailFragments = List(buffer.readInt()) { SqlLookupItemTailFragment.read(ctx, buffer) }
            return SqlLookupItemPresentation(tailFragments)
        }
    }
    /**
     * Nests the fragment list's own printout one indent level deeper, producing a block like
     * "SqlLookupItemPresentation (", "tailFragments = [...]" and ")".
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("SqlLookupItemPresentation (")
        printer.indent {
            print("tailFragments = "); tailFragments.print(printer); println()
        }
        printer.print(")")
    }
}

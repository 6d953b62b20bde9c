/*
 * Wraps one piece of tail text for an SQL lookup item, with a marshaller that sends it as a single
 * string and a pretty-printer for logs.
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

/** #SqlLookupItemTailFragment */
data class SqlLookupItemTailFragment (
    val text: String
) : IPrintable {
    companion object : IMarshaller<SqlLookupItemTailFragment> {
        override val _type: KClass<SqlLookupItemTailFragment> = SqlLookupItemTailFragment::class
        override val id: RdId get() = RdId(-6485056854311750232)
        
        /**
         * The wire form is just the string, so write and read must stay symmetric: one writeString
         * for each readString.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SqlLookupItemTailFragment) = buffer.writeString(value.text)
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = SqlLookupItemTailFragment(buffer.readString())
    }
    /**
     * Prints a three-line block with the text nested at one indent; the single-line form is left
     * to whatever printer the caller passes in.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("SqlLookupItemTailFragment (")
        printer.indent {
            print("text = "); text.print(printer); println()
        }
        printer.print(")")
    }
}

// Stand-in for the protocol framework's pretty printer: indented or single-line text of model values.
package com.jetbrains.rd.util.string

interface IPrintable {
  fun print(printer: PrettyPrinter)
}

class PrettyPrinter {
  private val builder = StringBuilder()
  private var indent = 0
  private var lineStart = true
  private var singleLine = false

  fun singleLine() = apply { singleLine = true }

  fun print(text: String) {
    if (lineStart && !singleLine) builder.append("  ".repeat(indent))
    builder.append(text)
    lineStart = false
  }

  fun println(text: String = "") {
    if (text.isNotEmpty()) print(text)
    builder.append(if (singleLine) " " else "\n")
    lineStart = true
  }

  fun indent(block: PrettyPrinter.() -> Unit) {
    indent++
    block()
    indent--
  }

  override fun toString() = builder.toString()
}

fun Any?.print(printer: PrettyPrinter) {
  when (this) {
    is IPrintable -> print(printer)
    is String -> printer.print("\"$this\"")
    is List<*> -> if (isEmpty()) printer.print("[]") else {
      printer.println("[")
      printer.indent { this@print.forEach { it.print(this); println() } }
      printer.print("]")
    }
    else -> printer.print(toString())
  }
}

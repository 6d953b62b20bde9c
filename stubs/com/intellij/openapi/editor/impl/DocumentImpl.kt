// Stand-in for the IDE host's document implementation: a text with user data whose stamp grows with each change.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.UserDataHolderBase

class DocumentImpl(text: CharSequence) : UserDataHolderBase(), Document {
  @Volatile private var text = text.toString()
  @Volatile private var stamp = 0L

  override fun getImmutableCharSequence(): CharSequence = text

  override fun getModificationStamp() = stamp

  override fun getLineStartOffset(line: Int): Int {
    var offset = 0
    // A line past the end gives 0; host throws.
    repeat(line) { offset = text.indexOf('\n', offset) + 1 }
    return offset
  }

  fun setText(text: CharSequence) {
    this.text = text.toString()
    stamp++
  }
}

// Stand-in for the protocol framework's buffers: values written as bytes and read back in the same order.
package com.jetbrains.rd.framework

import java.nio.ByteBuffer

abstract class AbstractBuffer {
  abstract var position: Int
  abstract fun readByteArrayRaw(array: ByteArray)
  abstract fun writeByteArrayRaw(array: ByteArray)

  fun readInt() = ByteBuffer.wrap(ByteArray(4).also { readByteArrayRaw(it) }).int
  fun writeInt(value: Int) = writeByteArrayRaw(ByteBuffer.allocate(4).putInt(value).array())
  fun readLong() = ByteBuffer.wrap(ByteArray(8).also { readByteArrayRaw(it) }).long
  fun writeLong(value: Long) = writeByteArrayRaw(ByteBuffer.allocate(8).putLong(value).array())
  fun readBoolean() = ByteArray(1).also { readByteArrayRaw(it) }[0] != 0.toByte()
  fun writeBoolean(value: Boolean) = writeByteArrayRaw(byteArrayOf(if (value) 1 else 0))
  fun readString() = String(ByteArray(readInt()).also { readByteArrayRaw(it) }, Charsets.UTF_8)
  fun writeString(value: String) = value.toByteArray(Charsets.UTF_8).let { writeInt(it.size); writeByteArrayRaw(it) }
}

/** Stand-in only: a growable in-memory buffer. */
class ByteArrayBuffer(private var data: ByteArray = ByteArray(64)) : AbstractBuffer() {
  override var position = 0

  override fun readByteArrayRaw(array: ByteArray) {
    System.arraycopy(data, position, array, 0, array.size)
    position += array.size
  }

  override fun writeByteArrayRaw(array: ByteArray) {
    if (position + array.size > data.size) data = data.copyOf(maxOf(2 * data.size, position + array.size))
    System.arraycopy(array, 0, data, position, array.size)
    position += array.size
  }

  fun toByteArray() = data.copyOf(position)
}

inline fun <T : Any> AbstractBuffer.readNullable(inner: () -> T): T? = if (readBoolean()) inner() else null

inline fun <T : Any> AbstractBuffer.writeNullable(value: T?, inner: (T) -> Unit) {
  writeBoolean(value != null)
  if (value != null) inner(value)
}

inline fun <reified T : Enum<T>> AbstractBuffer.readEnum(): T = enumValues<T>()[readInt()]

fun <T : Enum<T>> AbstractBuffer.writeEnum(value: T) = writeInt(value.ordinal)

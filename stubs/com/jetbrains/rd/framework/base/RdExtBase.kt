// Stand-in for the protocol framework's bindables and extensions: bound by name, so both sides match.
package com.jetbrains.rd.framework.base

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.util.string.IPrintable

interface IRdBindable : IPrintable {
  fun bind(protocol: IProtocol, location: String)
  fun deepClone(): IRdBindable
}

@Suppress("UNCHECKED_CAST")
fun <T : IRdBindable> T.deepClonePolymorphic(): T = deepClone() as T

interface ISerializersOwner {
  /** Registers this owner's serializers once per registry. */
  fun register(serializers: ISerializers) {
    if (serializers.owners.add(this)) registerSerializersCore(serializers)
  }

  fun registerSerializersCore(serializers: ISerializers)
}

abstract class RdExtBase : IRdBindable {
  enum class ExtThreadingKind { Default }

  val bindableChildren = ArrayList<Pair<String, IRdBindable>>()
  abstract val serializersOwner: ISerializersOwner
  abstract val serializationHash: Long
  open val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default

  override fun bind(protocol: IProtocol, location: String) {
    serializersOwner.register(protocol.serializers)
    bindableChildren.forEach { (name, child) -> child.bind(protocol, "$location.$name") }
  }

  abstract override fun deepClone(): RdExtBase
}

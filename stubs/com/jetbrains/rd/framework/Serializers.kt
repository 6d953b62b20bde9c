// Stand-in for the protocol framework's serializers: marshallers registered by id and class; a polymorphic value goes as id, size, bytes.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.base.ISerializersOwner
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

data class RdId(val hash: Long)

class SerializationCtx(val serializers: ISerializers)

interface ISerializer<T> {
  fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T
  fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T)
}

interface IMarshaller<T : Any> : ISerializer<T> {
  val _type: KClass<T>
  val id: RdId
}

interface IAbstractDeclaration<T> {
  fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): T
}

interface IUnknownInstance {
  val unknownId: RdId
}

interface ISerializers {
  val owners: MutableSet<ISerializersOwner>
  fun register(serializer: IMarshaller<*>)
  fun <T : Any> writePolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, value: T)
  fun <T : Any> readPolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, abstractDeclaration: IAbstractDeclaration<T>? = null): T
}

/** Stand-in only: the registry of one protocol. */
class Serializers : ISerializers {
  override val owners: MutableSet<ISerializersOwner> = ConcurrentHashMap.newKeySet()
  private val byId = ConcurrentHashMap<RdId, IMarshaller<*>>()
  private val byClassName = ConcurrentHashMap<String, IMarshaller<*>>()

  override fun register(serializer: IMarshaller<*>) {
    byId.putIfAbsent(serializer.id, serializer)
    byClassName.putIfAbsent((serializer as? LazyCompanionMarshaller)?.className ?: serializer._type.java.name, serializer)
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> writePolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) {
    val marshaller = byClassName[value.javaClass.name] as IMarshaller<T>? ?: error("No marshaller for ${value.javaClass.name}")
    buffer.writeLong(((value as? IUnknownInstance)?.unknownId ?: marshaller.id).hash)
    val sizePosition = buffer.position
    buffer.writeInt(0)
    marshaller.write(ctx, buffer, value)
    val end = buffer.position
    buffer.position = sizePosition
    buffer.writeInt(end - sizePosition - 4)
    buffer.position = end
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T : Any> readPolymorphic(ctx: SerializationCtx, buffer: AbstractBuffer, abstractDeclaration: IAbstractDeclaration<T>?): T {
    val id = RdId(buffer.readLong())
    val size = buffer.readInt()
    val marshaller = byId[id] ?: return abstractDeclaration?.readUnknownInstance(ctx, buffer, id, size) ?: error("No marshaller for $id")
    return marshaller.read(ctx, buffer) as T
  }
}

class LazyCompanionMarshaller(override val id: RdId, val classLoader: ClassLoader, val className: String) : IMarshaller<Any> {
  @Suppress("UNCHECKED_CAST")
  private val marshaller by lazy { Class.forName(className, true, classLoader).getField("Companion").get(null) as IMarshaller<Any> }
  override val _type get() = marshaller._type
  override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = marshaller.read(ctx, buffer)
  override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: Any) = marshaller.write(ctx, buffer, value)
}

object FrameworkMarshallers {
  val String: ISerializer<String> = object : ISerializer<String> {
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = buffer.readString()
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: String) = buffer.writeString(value)
  }
  val Bool: ISerializer<Boolean> = object : ISerializer<Boolean> {
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = buffer.readBoolean()
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: Boolean) = buffer.writeBoolean(value)
  }
  val Void: ISerializer<Unit> = object : ISerializer<Unit> {
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = Unit
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: Unit) {}
  }
}

fun <T : Any> ISerializer<T>.nullable(): ISerializer<T?> = object : ISerializer<T?> {
  override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = buffer.readNullable { this@nullable.read(ctx, buffer) }
  override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T?) = buffer.writeNullable(value) { this@nullable.write(ctx, buffer, it) }
}

fun <T> ISerializer<T>.list(): ISerializer<List<T>> = object : ISerializer<List<T>> {
  override fun read(ctx: SerializationCtx, buffer: AbstractBuffer) = List(buffer.readInt()) { this@list.read(ctx, buffer) }
  override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: List<T>) {
    buffer.writeInt(value.size)
    value.forEach { this@list.write(ctx, buffer, it) }
  }
}

/** A value of any registered type, written with its marshaller's id. */
class Polymorphic<T : Any> : ISerializer<T> {
  override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): T = ctx.serializers.readPolymorphic(ctx, buffer)
  override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: T) = ctx.serializers.writePolymorphic(ctx, buffer, value)
}

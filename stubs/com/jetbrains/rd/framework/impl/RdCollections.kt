// Stand-in for the protocol framework's maps, lists, sets and properties: a change reaches the other side's copy as bytes; both sides' handlers hear it.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.IRdBindable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.string.PrettyPrinter
import java.util.concurrent.atomic.AtomicLong

/** Stand-in only: the wire end of a bound collection or property. */
abstract class RdReactiveBase : IRdBindable {
  private var protocol: IProtocol? = null
  private var location = "<unbound>"
  private val id get() = RdId(location.fold(17L) { h, c -> 31 * h + c.code })

  override fun bind(protocol: IProtocol, location: String) {
    this.protocol = protocol
    this.location = location
    protocol.wire.advise(protocol.lifetime, id) { receive(SerializationCtx(protocol.serializers), it) }
  }

  protected fun send(writer: (SerializationCtx, AbstractBuffer) -> Unit) {
    val p = protocol ?: return
    p.wire.send(id) { writer(SerializationCtx(p.serializers), it) }
  }

  protected fun bindValue(key: Any, value: Any) {
    val p = protocol ?: return
    (value as? IRdBindable)?.bind(p, "$location[$key]")
  }

  protected abstract fun receive(ctx: SerializationCtx, buffer: AbstractBuffer)

  override fun print(printer: PrettyPrinter) = printer.print("${javaClass.simpleName} `$location`")
}

class RdMap<K : Any, V : Any>(private val keySerializer: ISerializer<K>, private val valueSerializer: ISerializer<V>) : RdReactiveBase() {
  private val map = LinkedHashMap<K, V>()
  private val changes = Signal<Triple<AddRemove, K, V>>()

  operator fun set(key: K, value: V) {
    remove(key)
    put(key, value)
    send { ctx, buffer -> buffer.writeBoolean(true); keySerializer.write(ctx, buffer, key); valueSerializer.write(ctx, buffer, value) }
  }

  fun remove(key: K): V? = drop(key)?.also { send { ctx, buffer -> buffer.writeBoolean(false); keySerializer.write(ctx, buffer, key) } }

  fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, K, V) -> Unit) {
    map.forEach { (key, value) -> handler(AddRemove.Add, key, value) }
    changes.advise(lifetime) { (kind, key, value) -> handler(kind, key, value) }
  }

  private fun put(key: K, value: V) {
    map[key] = value
    bindValue(key, value)
    changes.fire(Triple(AddRemove.Add, key, value))
  }

  private fun drop(key: K) = map.remove(key)?.also { changes.fire(Triple(AddRemove.Remove, key, it)) }

  override fun receive(ctx: SerializationCtx, buffer: AbstractBuffer) {
    val add = buffer.readBoolean()
    val key = keySerializer.read(ctx, buffer)
    drop(key)
    if (add) put(key, valueSerializer.read(ctx, buffer))
  }

  override fun deepClone() = RdMap(keySerializer, valueSerializer).also { it.map.putAll(map) }
}

class RdList<V : Any>(private val valueSerializer: ISerializer<V>) : RdReactiveBase() {
  private val list = ArrayList<V>()
  private val changes = Signal<Pair<Int, V>>()

  val size get() = list.size

  operator fun get(index: Int) = list[index]

  fun add(value: V): Boolean {
    val key = nextKey.incrementAndGet()
    append(key, value)
    send { ctx, buffer -> buffer.writeLong(key); valueSerializer.write(ctx, buffer, value) }
    return true
  }

  fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, Int, V) -> Unit) {
    list.forEachIndexed { index, value -> handler(AddRemove.Add, index, value) }
    // This stub's list only grows, so every change reaches the handler as Add; the framework's
    // list also removes and replaces elements and reports those changes to the same handlers.
    changes.advise(lifetime) { (index, value) -> handler(AddRemove.Add, index, value) }
  }

  private fun append(key: Long, value: V) {
    list.add(value)
    bindValue(key, value)
    changes.fire(list.size - 1 to value)
  }

  override fun receive(ctx: SerializationCtx, buffer: AbstractBuffer) = append(buffer.readLong(), valueSerializer.read(ctx, buffer))

  override fun deepClone() = RdList(valueSerializer).also { it.list.addAll(list) }

  private companion object {
    // Stand-in only: both ends live in one process, so one counter names every element uniquely.
    val nextKey = AtomicLong()
  }
}

class RdSet<T : Any>(private val valueSerializer: ISerializer<T>) : RdReactiveBase(), Iterable<T> {
  private val set = LinkedHashSet<T>()
  private val changes = Signal<Pair<AddRemove, T>>()

  fun add(value: T) = change(AddRemove.Add, value, true)

  fun remove(value: T) = change(AddRemove.Remove, value, true)

  override fun iterator() = set.iterator()

  fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, T) -> Unit) {
    set.forEach { handler(AddRemove.Add, it) }
    changes.advise(lifetime) { (kind, value) -> handler(kind, value) }
  }

  private fun change(kind: AddRemove, value: T, local: Boolean): Boolean {
    if (!(if (kind == AddRemove.Add) set.add(value) else set.remove(value))) return false
    if (local) send { ctx, buffer -> buffer.writeBoolean(kind == AddRemove.Add); valueSerializer.write(ctx, buffer, value) }
    changes.fire(kind to value)
    return true
  }

  override fun receive(ctx: SerializationCtx, buffer: AbstractBuffer) {
    change(if (buffer.readBoolean()) AddRemove.Add else AddRemove.Remove, valueSerializer.read(ctx, buffer), false)
  }

  override fun deepClone() = RdSet(valueSerializer).also { it.set.addAll(set) }
}

class RdProperty<T>(initial: T, private val valueSerializer: ISerializer<T>) : RdReactiveBase(), IProperty<T> {
  private val property = Property(initial)

  override var value: T
    get() = property.value
    set(v) {
      if (v == property.value) return
      property.value = v
      send { ctx, buffer -> valueSerializer.write(ctx, buffer, v) }
    }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = property.advise(lifetime, handler)

  override fun receive(ctx: SerializationCtx, buffer: AbstractBuffer) {
    property.value = valueSerializer.read(ctx, buffer)
  }

  override fun deepClone() = RdProperty(value, valueSerializer)
}

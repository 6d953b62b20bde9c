// Stand-in for the protocol framework's protocol: serializers, scheduler, wire, lifetime and the extensions bound to it.
package com.jetbrains.rd.framework

import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.ImmediateScheduler
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

interface IProtocol {
  val serializers: ISerializers
  val scheduler: IScheduler
  val wire: IWire
  val lifetime: Lifetime

  fun <T : RdExtBase> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T
}

interface IWire {
  fun send(id: RdId, writer: (AbstractBuffer) -> Unit)
  fun advise(lifetime: Lifetime, id: RdId, handler: (AbstractBuffer) -> Unit)
}

interface IRdEndpoint<TReq, TRes> {
  /** Stand-in only: answers each call from the other side with [handler]'s result. */
  fun set(handler: (Lifetime, TReq) -> TRes)

  /** Stand-in only: answers each call from the other side with what [handler]'s future completes with. */
  fun setAsync(handler: (Lifetime, TReq) -> CompletableFuture<TRes>)

  /** Stand-in only: calls the other side; completes with its handler's result. */
  fun start(request: TReq): CompletableFuture<TRes>
}

/** Stand-in only: one end of an in-process connection; a message is read back from bytes on the other end's scheduler. */
class InProcessWire(private val scheduler: IScheduler) : IWire {
  internal lateinit var other: InProcessWire
  private val handlers = ConcurrentHashMap<RdId, (AbstractBuffer) -> Unit>()

  override fun send(id: RdId, writer: (AbstractBuffer) -> Unit) {
    val bytes = ByteArrayBuffer().apply { writeLong(id.hash); writer(this) }.toByteArray()
    other.scheduler.queue {
      val buffer = ByteArrayBuffer(bytes)
      other.handlers[RdId(buffer.readLong())]?.invoke(buffer)
    }
  }

  override fun advise(lifetime: Lifetime, id: RdId, handler: (AbstractBuffer) -> Unit) {
    handlers[id] = handler
    lifetime.onTermination { handlers.remove(id) }
  }
}

class Protocol(
  override val serializers: ISerializers,
  override val scheduler: IScheduler,
  override val wire: IWire,
  override val lifetime: Lifetime
) : IProtocol {
  private val extensions = HashMap<KClass<*>, RdExtBase>()

  @Suppress("UNCHECKED_CAST")
  override fun <T : RdExtBase> getOrCreateExtension(clazz: KClass<T>, create: () -> T): T = synchronized(extensions) {
    extensions.getOrPut(clazz) { create().also { it.bind(this, clazz.java.simpleName) } } as T
  }

  companion object {
    /** Stand-in only: two connected protocols, each with its own serializers; the second runs on [otherScheduler]. */
    fun connected(lifetime: Lifetime, scheduler: IScheduler = ImmediateScheduler, otherScheduler: IScheduler = scheduler): Pair<Protocol, Protocol> {
      val a = InProcessWire(scheduler)
      val b = InProcessWire(otherScheduler)
      a.other = b
      b.other = a
      return Protocol(Serializers(), scheduler, a, lifetime) to Protocol(Serializers(), otherScheduler, b, lifetime)
    }
  }
}

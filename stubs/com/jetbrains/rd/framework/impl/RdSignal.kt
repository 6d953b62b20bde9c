// Stand-in for the protocol framework's signal: a value fired on one side reaches the handlers on both sides, through the wire as bytes.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.IRdBindable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.reactive.ImmediateScheduler
import com.jetbrains.rd.util.string.PrettyPrinter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import java.util.logging.Logger

class RdSignal<T>(private val valueSerializer: ISerializer<T>) : IAsyncSignal<T>, IRdBindable {
  private class Handler<T>(val scheduler: IScheduler?, val action: (T) -> Unit) {
    /** A failing handler is logged; the other handlers and later values still run. */
    fun run(value: T) = try {
      action(value)
    } catch (e: Exception) {
      Logger.getLogger(RdSignal::class.java.name).log(Level.SEVERE, "Signal handler failed", e)
    }
  }

  private val handlers = CopyOnWriteArrayList<Handler<T>>()
  private var protocol: IProtocol? = null
  private var wireScheduler: IScheduler? = null
  private var location = "<unbound>"

  private val id get() = RdId(location.fold(17L) { h, c -> 31 * h + c.code })

  override val scheduler: IScheduler get() = wireScheduler ?: protocol?.scheduler ?: ImmediateScheduler

  override fun bind(protocol: IProtocol, location: String) {
    this.protocol = protocol
    this.location = location
    protocol.wire.advise(protocol.lifetime, id) { buffer ->
      val value = valueSerializer.read(SerializationCtx(protocol.serializers), buffer)
      scheduler.queue { deliver(value) }
    }
  }

  override fun fire(value: T) {
    protocol?.let { p ->
      p.wire.send(id) { valueSerializer.write(SerializationCtx(p.serializers), it, value) }
    }
    deliver(value)
  }

  private fun deliver(value: T) = handlers.forEach { h ->
    val s = h.scheduler
    if (s == null || s.isActive) h.run(value) else s.queue { h.run(value) }
  }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) = add(lifetime, Handler(null, handler))

  override fun adviseOn(lifetime: Lifetime, scheduler: IScheduler, handler: (T) -> Unit) {
    wireScheduler = scheduler
    add(lifetime, Handler(scheduler, handler))
  }

  private fun add(lifetime: Lifetime, handler: Handler<T>) {
    if (!lifetime.isAlive) return
    handlers.add(handler)
    lifetime.onTermination { handlers.remove(handler) }
  }

  override fun print(printer: PrettyPrinter) = printer.print("RdSignal `$location`")

  override fun deepClone() = RdSignal(valueSerializer)
}

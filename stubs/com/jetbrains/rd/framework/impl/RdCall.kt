// Stand-in for the protocol framework's calls: the request goes through its serializer to the other side's handler, the result back the same way.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IRdEndpoint
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.base.IRdBindable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.PrettyPrinter
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class RdCall<TReq, TRes>(
  private val requestSerializer: ISerializer<TReq>,
  private val responseSerializer: ISerializer<TRes>
) : IRdEndpoint<TReq, TRes>, IRdBindable {
  var async = false
  private var handler: ((Lifetime, TReq) -> CompletableFuture<TRes>)? = null
  private var protocol: IProtocol? = null
  private var location = "<unbound>"
  private val pending = ConcurrentHashMap<Long, CompletableFuture<TRes>>()
  private val lastCallId = AtomicLong()

  private val id get() = RdId(location.fold(17L) { h, c -> 31 * h + c.code })

  override fun bind(protocol: IProtocol, location: String) {
    this.protocol = protocol
    this.location = location
    protocol.wire.advise(protocol.lifetime, id) { if (it.readBoolean()) answer(protocol, it) else complete(protocol, it) }
    protocol.lifetime.onTermination { pending.values.forEach { it.cancel(false) } }
  }

  override fun set(handler: (Lifetime, TReq) -> TRes) = setAsync { lt, req -> CompletableFuture.completedFuture(handler(lt, req)) }

  override fun setAsync(handler: (Lifetime, TReq) -> CompletableFuture<TRes>) {
    this.handler = handler
  }

  override fun start(request: TReq): CompletableFuture<TRes> {
    val protocol = protocol ?: error("$location is not bound")
    val result = CompletableFuture<TRes>()
    if (!protocol.lifetime.isAlive) return result.apply { cancel(false) }
    val callId = lastCallId.incrementAndGet()
    pending[callId] = result
    protocol.wire.send(id) {
      it.writeBoolean(true)
      it.writeLong(callId)
      requestSerializer.write(SerializationCtx(protocol.serializers), it, request)
    }
    return result
  }

  private fun answer(protocol: IProtocol, buffer: AbstractBuffer) {
    val callId = buffer.readLong()
    val ctx = SerializationCtx(protocol.serializers)
    val response = (handler ?: error("No handler for $location"))(protocol.lifetime, requestSerializer.read(ctx, buffer))
    response.thenAccept { value ->
      protocol.wire.send(id) {
        it.writeBoolean(false)
        it.writeLong(callId)
        responseSerializer.write(ctx, it, value)
      }
    }
  }

  private fun complete(protocol: IProtocol, buffer: AbstractBuffer) {
    pending.remove(buffer.readLong())?.complete(responseSerializer.read(SerializationCtx(protocol.serializers), buffer))
  }

  override fun print(printer: PrettyPrinter) = printer.print("RdCall `$location`")

  override fun deepClone() = RdCall(requestSerializer, responseSerializer)
}

// Stand-in for the protocol framework's reactive values: signals and properties whose handlers live as long as their lifetime.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

interface ISource<T> {
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
}

interface ISignal<T> : ISource<T> {
  fun fire(value: T)
}

/** A signal whose handlers may each run on their own scheduler. */
interface IAsyncSignal<T> : ISignal<T> {
  val scheduler: IScheduler
  fun adviseOn(lifetime: Lifetime, scheduler: IScheduler, handler: (T) -> Unit)
}

interface IProperty<T> : ISource<T> {
  var value: T
  fun set(value: T) {
    this.value = value
  }
}

open class Signal<T> : ISignal<T> {
  private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

  override fun fire(value: T) = handlers.forEach { it(value) }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    handlers.add(handler)
    lifetime.onTermination { handlers.remove(handler) }
  }
}

/** A value that tells its handlers of each change, and a new handler of the current value. */
open class Property<T>(initial: T) : IProperty<T> {
  private val change = Signal<T>()
  override var value: T = initial
    set(v) {
      if (field == v) return
      field = v
      change.fire(v)
    }

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    change.advise(lifetime, handler)
    handler(value)
  }
}

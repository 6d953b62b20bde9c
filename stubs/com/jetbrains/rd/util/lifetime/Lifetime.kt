// Stand-in for the protocol framework's lifetimes: alive until its definition terminates it, then runs its termination actions, last added first.
package com.jetbrains.rd.util.lifetime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

sealed class Lifetime {
  private val actions = ArrayList<() -> Unit>()
  @Volatile var isAlive = true
    private set

  /** A scope cancelled when this lifetime ends; already cancelled if it has. */
  val coroutineScope: CoroutineScope by lazy { CoroutineScope(SupervisorJob()).also { s -> onTermination { s.cancel() } } }

  /** Runs [action] when this lifetime ends, or at once if it has ended. */
  fun onTermination(action: () -> Unit) {
    if (synchronized(actions) { isAlive && actions.add(action) }) return
    action()
  }

  /** A definition that ends with this lifetime, or earlier. */
  fun createNested(): LifetimeDefinition = LifetimeDefinition().also { nested -> onTermination { nested.terminate() } }

  protected fun end() {
    val ended = synchronized(actions) {
      if (!isAlive) return
      isAlive = false
      actions.reversed().also { actions.clear() }
    }
    ended.forEach { it() }
  }
}

class LifetimeDefinition : Lifetime() {
  fun terminate() = end()
}

val Lifetime.isNotAlive: Boolean get() = !isAlive

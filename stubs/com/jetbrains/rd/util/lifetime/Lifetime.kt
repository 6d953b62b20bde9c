// Stand-in for the protocol framework's lifetimes: alive until its definition terminates it, then runs its termination actions, last added first.
package com.jetbrains.rd.util.lifetime

sealed class Lifetime {
  private val actions = ArrayList<() -> Unit>()
  @Volatile var isAlive = true
    private set

  /** Runs [action] when this lifetime ends, or at once if it has ended. */
  fun onTermination(action: () -> Unit) {
    if (synchronized(actions) { isAlive && actions.add(action) }) return
    action()
  }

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

// Stand-in for the host's bridge from lifetimes to disposables.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime

/** A disposable that is disposed, with its children, when this lifetime ends. */
fun Lifetime.createNestedDisposable(@Suppress("UNUSED_PARAMETER") debugName: String = "lifetimeToDisposable"): Disposable =
  object : Disposable {
    override fun dispose() {}
  }.also { onTermination { Disposer.dispose(it) } }

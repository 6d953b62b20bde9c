// Stand-in for the IDE host's logging helpers: a logger per class, getOrLogException.
package com.intellij.openapi.diagnostic

import com.intellij.openapi.progress.ProcessCanceledException
import kotlin.coroutines.cancellation.CancellationException

/** The value, or null after logging the failure; cancellation is rethrown. */
fun <T> Result<T>.getOrLogException(logger: Logger): T? = getOrElse { e ->
  if (e is ProcessCanceledException || e is CancellationException) throw e
  logger.error(e.toString(), e)
  null
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

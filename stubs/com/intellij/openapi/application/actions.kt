// Stand-in for the IDE host's read and write-intent actions: no lock is kept here, so each runs its action at once.
package com.intellij.openapi.application

@Suppress("RedundantSuspendModifier")
suspend fun <T> readAction(action: () -> T): T = action()

fun <T> writeIntentReadAction(action: () -> T): T = action()

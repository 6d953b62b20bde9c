// Stand-in for the host's protocol-extension listener: called when the backend creates a model extension for an open solution.
package com.jetbrains.rd.protocol

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.util.lifetime.Lifetime

interface SolutionExtListener<T> {
  fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: T)
}

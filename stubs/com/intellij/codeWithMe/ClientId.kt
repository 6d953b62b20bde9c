// Stand-in for the IDE host's client id: only the local client runs here, so an explicit id changes nothing.
package com.intellij.codeWithMe

class ClientId {
  companion object {
    @Suppress("UNUSED_PARAMETER")
    fun <T> withExplicitClientId(clientId: ClientId?, action: () -> T): T = action()
  }
}

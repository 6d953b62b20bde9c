// Stand-in for the IDE host's per-client editor manager: every editor belongs to the local client (no client id).
package com.intellij.openapi.editor

import com.intellij.codeWithMe.ClientId

class ClientEditorManager {
  companion object {
    @Suppress("UNUSED_PARAMETER")
    fun getClientId(editor: Editor): ClientId? = null
  }
}

// Stand-in for the IDE host's workspace-model file urls: one interned url object per url string.
package com.intellij.platform.workspace.storage.url

import java.util.concurrent.ConcurrentHashMap

data class VirtualFileUrl(val url: String)

class VirtualFileUrlManager {
  private val urls = ConcurrentHashMap<String, VirtualFileUrl>()

  fun getOrCreateFromUrl(url: String): VirtualFileUrl = urls.computeIfAbsent(url) { VirtualFileUrl(it) }
}

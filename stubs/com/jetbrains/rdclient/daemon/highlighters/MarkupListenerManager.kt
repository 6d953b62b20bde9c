// Stand-in for the IDE host's markup listener manager: the aggregators that hand each opened editor its markup listeners.
package com.jetbrains.rdclient.daemon.highlighters

import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.FrontendMarkupAdapterListener
import java.util.concurrent.CopyOnWriteArrayList

interface MarkupListenerAggregator {
  fun createListener(lifetime: Lifetime, editor: EditorImpl): FrontendMarkupAdapterListener?
}

class MarkupListenerManager {
  /** The aggregators attached, each until its lifetime ends. */
  val aggregators = CopyOnWriteArrayList<MarkupListenerAggregator>()

  fun attachAggregator(lifetime: Lifetime, aggregator: MarkupListenerAggregator) {
    aggregators += aggregator
    lifetime.onTermination { aggregators -= aggregator }
  }

  // Stand-in only: what the host does when an editor opens.
  fun createListeners(lifetime: Lifetime, editor: EditorImpl) = aggregators.mapNotNull { it.createListener(lifetime, editor) }

  companion object {
    private val instance = MarkupListenerManager()

    fun getInstance() = instance
  }
}

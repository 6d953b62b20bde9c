// Stand-in for the IDE host's message bus: listeners subscribe to a topic until their parent is disposed; a topic's publisher calls each of them.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class MessageBus {
  private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L, parentDisposable: Disposable) {
    val subscriber = topic to handler
    subscribers.add(subscriber)
    Disposer.register(parentDisposable) { subscribers.remove(subscriber) }
  }

  fun <L : Any> syncPublisher(topic: Topic<L>): L = topic.listenerClass.cast(
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
      subscribers.filter { it.first === topic }.forEach { method.invoke(it.second, *args.orEmpty()) }
    })
}

// Stand-in for the host's lifetime helpers of the message bus: a subscription that ends with a lifetime.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.util.messages.MessageBus
import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.lifetime.Lifetime

fun <L : Any> MessageBus.subscribe(lifetime: Lifetime, topic: Topic<L>, handler: L) = subscribe(topic, handler, lifetime.createNestedDisposable())

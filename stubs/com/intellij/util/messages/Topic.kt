// Stand-in for the IDE host's message bus topic: a name and the listener interface that its publisher implements.
package com.intellij.util.messages

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>)

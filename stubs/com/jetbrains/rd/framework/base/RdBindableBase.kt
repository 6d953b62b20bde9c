// Stand-in for the protocol framework's bindable base: a model entity whose members are bound under its location.
package com.jetbrains.rd.framework.base

import com.jetbrains.rd.framework.IProtocol

abstract class RdBindableBase : IRdBindable {
  val bindableChildren = ArrayList<Pair<String, IRdBindable>>()

  override fun bind(protocol: IProtocol, location: String) =
    bindableChildren.forEach { (name, child) -> child.bind(protocol, "$location.$name") }
}

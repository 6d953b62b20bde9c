/*
 * Formats localized messages: the bundle loads on first use, then a key's pattern is filled with
 * params by MessageFormat.
 */
package com.jetbrains.rider.settings

import java.text.MessageFormat
import java.util.ResourceBundle

object RdClientDotnetBundle {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.RdClientDotnetBundle") }

  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}

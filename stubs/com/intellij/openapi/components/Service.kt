// Stand-in for the IDE host's marker of a light service.
package com.intellij.openapi.components

annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}

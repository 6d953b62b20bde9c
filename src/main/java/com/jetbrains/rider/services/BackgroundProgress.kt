package com.jetbrains.rider.services

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project

private object BackgroundProgress

/** Runs [action] on the caller's thread while a background progress titled [title] is shown (here: logged). */
fun <T> showBackgroundProgress(project: Project, title: String, action: () -> T): T {
  val log = logger<BackgroundProgress>()
  log.info("$title...")
  try {
    return action()
  }
  finally {
    // In finally, so the done line is logged even when action throws.
    log.info("$title: done")
  }
}

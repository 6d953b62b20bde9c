package com.jetbrains.rider

import java.io.File

object RiderEnvironment {
  /**
   * This is read on every access. The relative default resolves against the working directory.
   */
  private val bundleDir get() = File(System.getProperty("rider.bundle.dir", "bundle"))

  /** A file shipped with the backend tools, under the `rider.bundle.dir` setting. */
  fun getBundledFile(name: String): File = File(bundleDir, name)

  /** Where backend thread dumps go: `threadDumps` under the `rider.log.dir` setting, else under the temp dir. */
  val backendThreadDumpDir: File
    get() = File(System.getProperty("rider.log.dir", System.getProperty("java.io.tmpdir")), "threadDumps")

  /**
   * Any value of TEAMCITY_VERSION counts as set, even an empty one.
   */
  val isUnderTeamCity: Boolean
    get() = System.getenv("TEAMCITY_VERSION") != null
}

package com.jetbrains.rider

/**
 * cliPath reads dotnet.cli.path once, on first use. Later changes to the property are not seen.
 */
object NetCoreRuntime {
  /** The .NET CLI that runs the bundled .NET Core tools: the `dotnet.cli.path` setting, else `dotnet` from PATH. */
  val cliPath: Lazy<String> = lazy { System.getProperty("dotnet.cli.path") ?: "dotnet" }
}

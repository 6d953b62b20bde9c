// Stand-in for the IDE host's marker of methods that must not run on the EDT.
package com.intellij.util.concurrency.annotations

annotation class RequiresBackgroundThread

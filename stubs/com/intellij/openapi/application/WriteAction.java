// Stand-in for the IDE host's write action: runs the action on the calling thread, with write access granted to it.
package com.intellij.openapi.application;

import com.intellij.util.ThrowableRunnable;

public final class WriteAction {
  private static final ThreadLocal<Boolean> ourRunning = ThreadLocal.withInitial(() -> false);

  /**
   * The IDE runs the action on the EDT and waits; this stub never switches thread.
   */
  public static <E extends Throwable> void runAndWait(ThrowableRunnable<E> action) throws E {
    final boolean outer = ourRunning.get();
    ourRunning.set(true);
    try {
      action.run();
    }
    finally {
      ourRunning.set(outer);
    }
  }

  // Stand-in only: whether the calling thread runs inside a write action.
  static boolean isRunning() {
    return ourRunning.get();
  }
}

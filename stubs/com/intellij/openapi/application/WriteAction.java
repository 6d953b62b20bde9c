// Stand-in for the IDE host's write action: runs the action on the calling thread.
package com.intellij.openapi.application;

import com.intellij.util.ThrowableRunnable;

public final class WriteAction {
  public static <E extends Throwable> void runAndWait(ThrowableRunnable<E> action) throws E {
    action.run();
  }
}

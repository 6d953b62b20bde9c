// Stand-in for the IDE host's application: one UI thread (the EDT) with its queue, the access asserts and the unit-test mode flag.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Condition;

import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

public class Application {
  private volatile boolean myUnitTestMode;
  private final LinkedBlockingQueue<Runnable> myQueue = new LinkedBlockingQueue<>();
  private final Thread myDispatchThread = new Thread(() -> {
    while (true) {
      try {
        runSafely(myQueue.take());
      }
      catch (InterruptedException e) {
        return;
      }
    }
  }, "EDT");

  Application() {
    myDispatchThread.setDaemon(true);
    myDispatchThread.start();
  }

  private static void runSafely(Runnable runnable) {
    try {
      runnable.run();
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }

  public void invokeLater(Runnable runnable) {
    myQueue.add(runnable);
  }

  /** Runs on the EDT unless {@code expired} holds by then. */
  public void invokeLater(Runnable runnable, Condition<Object> expired) {
    myQueue.add(() -> {
      if (!expired.value(null)) runnable.run();
    });
  }

  public void invokeAndWait(Runnable runnable) {
    if (isDispatchThread()) {
      runnable.run();
      return;
    }
    FutureTask<Object> task = new FutureTask<>(runnable, null);
    myQueue.add(task);
    try {
      task.get();
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** Stand-in only, for the event queue: runs what is queued for the EDT now; called on the EDT. */
  public void flushQueue() {
    Runnable runnable;
    while ((runnable = myQueue.poll()) != null) runSafely(runnable);
  }

  public boolean isDispatchThread() {
    return Thread.currentThread() == myDispatchThread;
  }

  public void assertIsDispatchThread() {
    if (!isDispatchThread()) throw new IllegalStateException("Access is allowed from the EDT only");
  }

  public void assertIsNonDispatchThread() {
    if (isDispatchThread()) throw new IllegalStateException("Access from the EDT is not allowed");
  }

  /**
   * Checks nothing in this stub, unlike the IDE, which fails when the calling thread holds no read
   * access.
   */
  public void assertReadAccessAllowed() {
  }

  public void assertWriteAccessAllowed() {
    if (!WriteAction.isRunning()) throw new IllegalStateException("Write access is allowed inside a write action only");
  }

  public boolean isUnitTestMode() {
    return myUnitTestMode;
  }

  // Stand-in only: a test switches unit-test mode on.
  public void setUnitTestMode(boolean unitTestMode) {
    myUnitTestMode = unitTestMode;
  }
}

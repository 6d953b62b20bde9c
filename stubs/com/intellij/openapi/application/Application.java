// Stand-in for the IDE host's application: the read/write access asserts and the unit-test mode flag.
package com.intellij.openapi.application;

public class Application {
  private volatile boolean myUnitTestMode;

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

// Stand-in for the IDE host's application holder: one application per process.
package com.intellij.openapi.application;

public final class ApplicationManager {
  private static final Application ourApplication = new Application();

  public static Application getApplication() {
    return ourApplication;
  }
}

// Stand-in for the IDE host's project-level client session: a project seen by one client.
package com.intellij.openapi.client;

import com.intellij.openapi.project.Project;

public class ClientProjectSession {
  private final Project myProject;
  private final ClientAppSession myAppSession;

  public ClientProjectSession(Project project, ClientAppSession appSession) {
    myProject = project;
    myAppSession = appSession;
  }

  public Project getProject() {
    return myProject;
  }

  public ClientAppSession getAppSession() {
    return myAppSession;
  }
}

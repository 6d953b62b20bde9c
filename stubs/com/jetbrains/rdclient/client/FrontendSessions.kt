// Stand-in for the IDE host's frontend sessions: every project is seen by the one local client.
package com.jetbrains.rdclient.client

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project

private val localAppSession = ClientAppSession()

private class LocalProjectSession(project: Project) {
  val session = ClientProjectSession(project, localAppSession)
}

fun getFrontendProjectSession(project: Project): ClientProjectSession = project.getService(LocalProjectSession::class.java).session

@JvmName("getFrontendProjectSessionOf")
fun Project.getFrontendProjectSession(): ClientProjectSession = getFrontendProjectSession(this)

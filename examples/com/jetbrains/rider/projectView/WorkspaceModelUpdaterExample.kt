/*
 * Fires project-model requests from the backend end of a connected protocol and has the workspace
 * model updater on the frontend end handle them, printing the updater's tree after each step. The
 * view updater is registered and the protocol listener is bound before any request is fired, and
 * the ready action is queued on the application thread. The steps add items before and after a
 * sync request, send id 1 again with a new path, remove id 3, and add an item under a parent that
 * was never sent.
 */
package com.jetbrains.rider.projectView

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.ProjectModelView
import com.jetbrains.rider.model.RdAddOrUpdateRequest
import com.jetbrains.rider.model.RdProjectDescriptor
import com.jetbrains.rider.model.RdProjectModelItem
import com.jetbrains.rider.model.RdProjectModelItemDescriptor
import com.jetbrains.rider.model.RdRemoveRequest
import com.jetbrains.rider.model.RdSolutionDescriptor
import com.jetbrains.rider.model.RdSyncModelRequest
import com.jetbrains.rider.projectView.workspace.impl.WorkspaceModelUpdater

/** Plays the host and the backend: requests go through the wire to the updater, and the tree is printed after each step. */
fun main() {
  val application = ApplicationManager.getApplication()
  val lifetime = LifetimeDefinition()
  val project = Project()
  ProjectModelViewUpdater.register(project, object : ProjectModelViewUpdater {
    override fun updateAll() = println("views: update all")
    override fun prepareFirstTime() = println("views: prepare first time")
  })
  val updater = WorkspaceModelUpdater.getInstance(project)
  val (backendProtocol, frontendProtocol) = Protocol.connected(lifetime)
  val backend = backendProtocol.getOrCreateExtension(ProjectModelView::class) { ProjectModelView() }
  val view = frontendProtocol.getOrCreateExtension(ProjectModelView::class) { ProjectModelView() }
  // Only the frontend's extension is given to the listener; the backend's copy is used only to
  // fire requests.
  WorkspaceModelUpdater.ProtocolListener().extensionCreated(lifetime, ClientProjectSession(project, ClientAppSession()), view)
  application.invokeAndWait { updater.doWhenReady { println("ready action ran") } }

  // The same request type both adds and updates items: id 1 is sent again later with a new project
  // path.
  fun add(id: Int, parentId: Int?, descriptor: RdProjectModelItemDescriptor) =
    backend.request.fire(RdAddOrUpdateRequest(RdProjectModelItem(id, parentId, descriptor)))
  // Sync and dump run on the application thread through invokeAndWait, so each tree is printed
  // before the next request is fired.
  fun printTree(step: String) = application.invokeAndWait {
    updater.syncIfPossible()
    println("$step (live mode: ${updater.isLiveMode.value}):")
    print(updater.dumpCurrentState())
  }

  add(0, null, RdSolutionDescriptor("A", "/s/A.sln"))
  add(1, 0, RdProjectDescriptor("P", "P/P.csproj"))
  add(2, 1, RdProjectModelItemDescriptor("a.cs", "a.cs"))
  add(3, 1, RdProjectModelItemDescriptor("b.cs", "b.cs"))
  printTree("Before the sync")
  backend.request.fire(RdSyncModelRequest())
  printTree("After the sync")

  add(1, 0, RdProjectDescriptor("P", "Q/P.csproj"))
  printTree("After moving P to Q")
  backend.request.fire(RdRemoveRequest(3))
  printTree("After removing b.cs")
  // Parent 42 was never added; this is the refused case named in the step's title.
  add(4, 42, RdProjectModelItemDescriptor("c.cs", "c.cs"))
  printTree("After an item under the unknown parent 42 (refused, logged)")

  lifetime.terminate()
  project.dispose()
}

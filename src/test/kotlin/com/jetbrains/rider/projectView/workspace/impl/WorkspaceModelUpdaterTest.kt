/*
 * Drives WorkspaceModelUpdater through the protocol view it listens to. Requests are fired on the
 * view's request signal through that signal's scheduler, and syncIfPossible on the EDT applies
 * them to the project's WorkspaceModel. test installs a root log handler, plus a
 * ProjectModelViewUpdater and a WorkspaceGlobalListener that append to events, and connects
 * ProtocolListener to the view before running the body. Afterwards it always ends the lifetime,
 * disposes the project and removes the handler. Results are checked through entities,
 * dumpCurrentState text, events and captured log messages.
 */
package com.jetbrains.rider.projectView.workspace.impl

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.*
import com.jetbrains.rider.projectView.ProjectModelViewUpdater
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import com.jetbrains.rider.projectView.workspace.getId
import com.jetbrains.rider.projectView.workspace.solutionEntity
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.util.Collections
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlin.concurrent.thread

class WorkspaceModelUpdaterTest {
  private val application = ApplicationManager.getApplication()
  private val project = Project()
  private val lifetime = LifetimeDefinition()
  private val updater = WorkspaceModelUpdater.getInstance(project)
  private val workspace = WorkspaceModel.getInstance(project)
  private val view = ProjectModelView()
  private val events = Collections.synchronizedList(ArrayList<String>())
  private val records = Collections.synchronizedList(ArrayList<LogRecord>())

  private fun test(body: () -> Unit) {
    val handler = object : Handler() {
      override fun publish(record: LogRecord) { records += record }
      override fun flush() {}
      override fun close() {}
    }
    Logger.getLogger("").addHandler(handler)
    ProjectModelViewUpdater.register(project, object : ProjectModelViewUpdater {
      override fun updateAll() { events += "updateAll" }
      override fun prepareFirstTime() { events += "prepareFirstTime" }
    })
    WorkspaceGlobalListener.advise(lifetime, object : WorkspaceGlobalListener {
      override fun syncModelReady(project: Project) { events += "syncModelReady" }
    })
    WorkspaceModelUpdater.ProtocolListener().extensionCreated(lifetime, ClientProjectSession(project, ClientAppSession()), view)
    try {
      body()
    } finally {
      lifetime.terminate()
      project.dispose()
      Logger.getLogger("").removeHandler(handler)
    }
  }

  /**
   * Each request is queued on the signal's scheduler, so it fires on that scheduler's thread in
   * the order given.
   */
  private fun send(vararg requests: RdProjectViewRequest) = requests.forEach { view.request.scheduler.queue { view.request.fire(it) } }
  private fun add(id: Int, parentId: Int?, descriptor: RdProjectModelItemDescriptor) = RdAddOrUpdateRequest(RdProjectModelItem(id, parentId, descriptor))
  /**
   * Runs syncIfPossible on the EDT and waits for it.
   */
  private fun sync() = application.invokeAndWait { updater.syncIfPossible() }
  private fun dump(): String {
    var dump = ""
    application.invokeAndWait { dump = updater.dumpCurrentState() }
    return dump
  }
  private fun entities() = workspace.currentSnapshot.entities(ProjectModelEntity::class.java).toList()
  /**
   * Uses the innermost cause's message when a throwable is attached, otherwise the record's own
   * message.
   */
  private fun logged(level: Level) = records.filter { it.level == level }.map { r -> generateSequence(r.thrown) { it.cause }.lastOrNull()?.message ?: r.message }

  private fun loadSolution() {
    // Solution 0, project 1 under it and file 2 under the project, closed by the sync request that
    // ends the initial load.
    send(add(0, null, RdSolutionDescriptor("A", "/s/A.sln")), add(1, 0, RdProjectDescriptor("P", "P/P.csproj")),
      add(2, 1, RdProjectModelItemDescriptor("a.cs", "a.cs")), RdSyncModelRequest())
    sync()
  }

  @Test
  fun `initial load fills the workspace model and goes live once`() = test {
    var ready = 0
    application.invokeAndWait { updater.doWhenReady { ready++ } }
    loadSolution()
    // All three items become entities with the backend entity source.
    assertEquals(3, entities().count { it.entitySource === WorkspaceModelUpdater.RiderBackendEntitySource })
    assertEquals(0, workspace.solutionEntity!!.getId(project))
    assertTrue(updater.isLiveMode.value)
    assertEquals(1, ready)
    // Views are updated before sync-ready is announced, and the doWhenReady action ran exactly
    // once.
    assertEquals(listOf("updateAll", "syncModelReady"), events)
    assertEquals(emptyList<String>(), logged(Level.SEVERE))
  }

  @Test
  fun `live adds, updates and removals take effect at once`() = test {
    loadSolution()
    // Re-adding id 1 updates it in place, and removing 2 drops the file; the removal of unknown id
    // 99 leaves the result unaffected.
    send(add(3, 1, RdProjectModelItemDescriptor("b.cs", "b.cs")), add(1, 0, RdProjectDescriptor("P2", "P/P.csproj")),
      RdRemoveRequest(2), RdRemoveRequest(99))
    sync()
    assertEquals("0 A file:///s/A.sln\n  1 P2 file:///s/P/P.csproj\n    3 b.cs file:///s/P/b.cs\n", dump())
  }

  @Test
  fun `prototype sync shows the solution early while later requests stay buffered`() = test {
    // The prototype sync follows only the solution, so the project added after it stays unapplied.
    send(add(0, null, RdSolutionDescriptor("A", "/s/A.sln")), RdSyncPrototypeRequest(), add(1, 0, RdProjectDescriptor("P", "P/P.csproj")))
    sync()
    assertEquals(0, workspace.solutionEntity!!.getId(project))
    assertEquals(1, entities().size)
    // isReady stays false, and prepareFirstTime is called instead of a sync-ready event.
    assertFalse(updater.isReady)
    assertEquals(listOf("updateAll", "prepareFirstTime"), events)
  }

  @Test
  fun `requests from any thread run in order on one thread and can be waited for`() = test {
    val scheduler = view.request.scheduler as UpdaterScheduler
    val ran = Collections.synchronizedList(ArrayList<String>())
    // Three actions are queued from another thread, which is joined before the fourth is queued
    // here, so the queue order is 0 to 3.
    thread { repeat(3) { i -> scheduler.queue { Thread.sleep(5); ran += "$i ${Thread.currentThread().name}" } } }.join()
    scheduler.queue { ran += "3 ${Thread.currentThread().name}" }
    // flushSuspending waits until the queue has drained, after which idle is true.
    runBlocking { scheduler.flushSuspending() }
    assertTrue(scheduler.idle)
    // Every action ran on the thread named WorkspaceModelUpdater.
    assertEquals((0..3).map { "$it WorkspaceModelUpdater" }, ran)
  }

  @Test
  fun `moves rebind children, unknown parents are refused, requests after the lifetime are dropped`() = test {
    loadSolution()
    // Moving project 1 to Q also moves its child's URL. The add under unknown parent 42 is refused
    // with one severe log.
    send(add(1, 0, RdProjectDescriptor("P", "Q/P.csproj")), add(3, 42, RdProjectModelItemDescriptor("b.cs", "b.cs")))
    sync()
    assertEquals("0 A file:///s/A.sln\n  1 P file:///s/Q/P.csproj\n    2 a.cs file:///s/Q/a.cs\n", dump())
    assertEquals(listOf("Could not find parent node with id=42"), logged(Level.SEVERE))

    // After the project is disposed, the later removal is only warned about and the three entities
    // remain.
    project.dispose()
    send(RdRemoveRequest(2))
    assertEquals(3, entities().size)
    assertTrue("Queue an action, but lifetime of the scheduler already terminated" in logged(Level.WARNING))
  }
}

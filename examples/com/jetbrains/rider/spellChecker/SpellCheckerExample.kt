// The host's and the backend's part of the spell checker protocol: the frontend protocol runs on the EDT, the backend's on "BE".
package com.jetbrains.rider.spellChecker

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.project.Project
import com.intellij.spellchecker.SpellCheckerManager
import com.intellij.spellchecker.engine.SpellCheckerEngineListener
import com.intellij.spellchecker.settings.SpellCheckerSettings
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IScheduler
import com.jetbrains.rd.util.threading.SingleThreadScheduler
import com.jetbrains.rider.model.RdAddWordUndoRedoHandler
import com.jetbrains.rider.model.RdDictionary
import com.jetbrains.rider.model.spellCheckerModel
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/** The frontend protocol's scheduler: the host's UI thread. */
object EdtScheduler : IScheduler {
  /**
   * Actions are queued with invokeLater, and isActive reports whether the caller is already on the
   * dispatch thread.
   */
  override fun queue(action: () -> Unit) = ApplicationManager.getApplication().invokeLater { action() }
  override val isActive get() = ApplicationManager.getApplication().isDispatchThread
}

fun main() {
  val lifetime = LifetimeDefinition()
  val be = SingleThreadScheduler(lifetime, "BE")
  // The frontend end runs on EdtScheduler and the backend end on the "BE" thread, which is why
  // each backend model call below goes through onBe.
  val (frontend, backend) = Protocol.connected(lifetime, EdtScheduler, be)
  val project = Project()
  // The custom dictionary holds the single word zyx and is deleted when the JVM exits.
  val custom = File.createTempFile("custom", ".dic").apply { writeText("zyx\n"); deleteOnExit() }
  // The same path is listed twice, so the settings contain a duplicate dictionary entry.
  SpellCheckerSettings.getInstance(project).customDictionariesPaths = listOf(custom.path, custom.path)

  val model = backend.spellCheckerModel
  val signals = Semaphore(0)
  // Each engineUpdated releases one permit; awaitSignal takes one permit and fails the check if
  // none arrives within ten seconds, so each wait matches one update.
  model.engineUpdated.advise(lifetime) { println("engineUpdated"); signals.release() }
  fun awaitSignal() = check(signals.tryAcquire(10, TimeUnit.SECONDS))
  // Runs the block on the "BE" scheduler and blocks until it returns; the call result returned by
  // start is then waited on with get().
  fun <T> onBe(block: () -> T): T = CompletableFuture.supplyAsync({ block() }, { be.queue { it.run() } }).get()

  // The first awaitSignal waits for an engineUpdated that follows binding the frontend model.
  SpellCheckerProtocolListener().extensionCreated(lifetime, ClientProjectSession(project, ClientAppSession()), frontend.spellCheckerModel)
  awaitSignal()
  println("areCorrect [hello, wrld, zyx]: " + onBe { model.areCorrect.start(listOf("hello", "wrld", "zyx")) }.get())
  println("suggest wrld: " + onBe { model.suggest.start("wrld") }.get())
  // qwertz is added only to the "backend" dictionary and is checked right afterwards.
  onBe { model.dictionaries["backend"] = RdDictionary("backend").apply { words.add("qwertz") } }
  println("areCorrect [qwertz]: " + onBe { model.areCorrect.start(listOf("qwertz")) }.get())

  val handler = RdAddWordUndoRedoHandler(custom.path)
  // The undo listener and the handler are registered on the BE thread, which runs the backend
  // model.
  onBe { handler.undo.advise(lifetime) { println("undo reached the backend") }; model.addWordUndoRedoHandlers.add(handler) }
  ApplicationManager.getApplication().invokeAndWait { UndoManager.getInstance(project).undo() }
  // be.flush() is called before the next step so that queued backend actions are handled first.
  be.flush()

  // Each of these two events is followed by one awaitSignal, so each is expected to cause exactly
  // one engineUpdated.
  project.messageBus.syncPublisher(SpellCheckerEngineListener.TOPIC).onSpellerInitialized()
  awaitSignal()
  SpellCheckerManager.getInstance(project).acceptWordAsCorrect("foo")
  awaitSignal()
  lifetime.terminate()
  project.dispose()
}

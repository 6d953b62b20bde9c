/*
 * Tests SpellCheckerProtocolListener over a pair of connected rd protocols. The frontend runs on
 * EdtScheduler and the backend on a single thread named BE; the listener attaches to the frontend
 * model, while assertions go through the backend model. settle makes cross-protocol work
 * deterministic by flushing the EDT and BE in turn three times, and onBe queues work on BE and
 * then settles. Each backend engineUpdated firing lands in signals: signalled waits up to 5 s for
 * one, and silent requires none within 300 ms after settling. tearDown ends the lifetime and
 * disposes the project.
 */
package com.jetbrains.rider.spellChecker

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.command.impl.UndoManagerImpl
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.spellchecker.SpellCheckerManager
import com.intellij.spellchecker.engine.SpellCheckerEngineListener
import com.intellij.spellchecker.settings.SpellCheckerSettings
import com.intellij.spellchecker.state.AppDictionaryState
import com.intellij.spellchecker.state.ProjectDictionaryState
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.threading.SingleThreadScheduler
import com.jetbrains.rider.model.RdAddWordUndoRedoHandler
import com.jetbrains.rider.model.RdDictionary
import com.jetbrains.rider.model.spellCheckerModel
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SpellCheckerProtocolListenerTest {
  private val app = ApplicationManager.getApplication()
  private val lifetime = LifetimeDefinition()
  private val be = SingleThreadScheduler(lifetime, "BE")
  /**
   * first is the frontend end and second the backend end.
   */
  private val protocols = Protocol.connected(lifetime, EdtScheduler, be)
  private val frontend = protocols.first.spellCheckerModel
  private val backend = protocols.second.spellCheckerModel
  private val project = Project()
  private val manager = SpellCheckerManager.getInstance(project)
  /**
   * Advised at construction so no engineUpdated firing during setup is missed.
   */
  private val signals = LinkedBlockingQueue<Unit>().also { q -> backend.engineUpdated.advise(lifetime) { q.add(Unit) } }
  private val file = File.createTempFile("doc", ".cs").apply { deleteOnExit() }

  @AfterEach
  fun tearDown() {
    lifetime.terminate()
    project.dispose()
  }

  /**
   * Three rounds, so work that one side queues for the other while being flushed also gets run.
   */
  private fun settle() = repeat(3) { app.invokeAndWait {}; be.flush() }
  private fun start(lt: Lifetime = lifetime, session: ClientProjectSession = ClientProjectSession(project, ClientAppSession())) {
    SpellCheckerProtocolListener().extensionCreated(lt, session, frontend)
    settle()
  }
  private fun onBe(block: () -> Unit) = be.queue(block).also { settle() }
  /**
   * Calls the frontend's handler from the backend and blocks up to 5 s for the answer, one boolean
   * per word.
   */
  private fun areCorrect(vararg words: String) = backend.areCorrect.start(words.toList()).get(5, SECONDS)
  private fun signalled() = signals.poll(5, SECONDS) != null
  private fun silent() = settle().let { signals.poll(300, MILLISECONDS) == null }
  /**
   * The handler records its path when the frontend triggers its undo.
   */
  private fun handler(path: String, undone: MutableList<String>) = RdAddWordUndoRedoHandler(path).also { h -> h.undo.advise(lifetime) { undone.add(path) } }

  @Test
  fun `setup waits for the EDT and never runs once the lifetime has ended`() {
    val other = Project()
    val ended = lifetime.createNested()
    // Inside this EDT task neither setup can run yet. The first is ended before it gets the
    // chance, and words accepted before the second setup runs, including early and the other
    // project's never, produce no signal, as silent() checks.
    app.invokeAndWait {
      start(ended, ClientProjectSession(other, ClientAppSession()))
      ended.terminate()
      start()
      manager.acceptWordAsCorrect("early")
    }
    SpellCheckerManager.getInstance(other).acceptWordAsCorrect("never")
    assertTrue(silent())
    manager.acceptWordAsCorrect("late")
    assertTrue(signalled())
    other.dispose()
  }

  @Test
  fun `words are checked`() {
    start()
    // Hello is accepted like hello, and the empty string counts as correct.
    assertEquals(listOf(true, true, false, true), areCorrect("hello", "Hello", "wrld", ""))
  }

  @Test
  fun `suggestions come nearest first, at most five`() {
    start()
    val suggestions = backend.suggest.start("wrld").get(5, SECONDS)
    assertEquals("world", suggestions.first())
    // wrld yields world first and between two and five suggestions.
    assertTrue(suggestions.size in 2..5)
  }

  @Test
  fun `backend dictionaries are taken, followed, and kept after their key is removed`() {
    start()
    val dictionary = RdDictionary("backend").apply { words.add("qwertz") }
    // A dictionary put into the backend map makes its words count as correct.
    onBe { backend.dictionaries["backend"] = dictionary }
    assertEquals(listOf(true, false), areCorrect("qwertz", "asdfg"))
    // Words added later to the same dictionary are followed, and removing its key does not drop
    // them.
    onBe { dictionary.words.add("asdfg"); backend.dictionaries.remove("backend") }
    assertEquals(listOf(true, true), areCorrect("qwertz", "asdfg"))
  }

  @Test
  fun `an undo handler registers an undo that reaches the backend, unless its file is missing`() {
    start()
    val undone = CopyOnWriteArrayList<String>()
    // The handler for a path that doesn't exist registers no undo, so only the second handler's
    // path is recorded.
    onBe { backend.addWordUndoRedoHandlers.add(handler(file.path + ".missing", undone)) }
    app.invokeAndWait { UndoManager.getInstance(project).undo() }
    onBe { backend.addWordUndoRedoHandlers.add(handler(file.path, undone)) }
    app.invokeAndWait { UndoManager.getInstance(project).undo() }
    settle()
    assertEquals(listOf(file.path), undone)
  }

  @Test
  fun `past the undo limit the oldest handler expires and is no longer undone`() {
    // With a limit of 2, the first of two handlers is expired at once, and only one of two undos
    // reaches the backend.
    UndoManagerImpl.setGlobalUndoLimit(2)
    try {
      start()
      val undone = CopyOnWriteArrayList<String>()
      onBe { repeat(2) { backend.addWordUndoRedoHandlers.add(handler(file.path, undone)) } }
      assertEquals(listOf(true, false), List(2) { backend.addWordUndoRedoHandlers[it].expired.value })
      app.invokeAndWait { repeat(2) { UndoManager.getInstance(project).undo() } }
      settle()
      assertEquals(1, undone.size)
    } finally {
      // Restores the limit to 100 for the other tests.
      UndoManagerImpl.setGlobalUndoLimit(100)
    }
  }

  @Test
  fun `a speller reload on the bus is signalled from the EDT`() {
    start()
    val onEdt = LinkedBlockingQueue<Boolean>()
    // Records whether the frontend fires engineUpdated on the EDT.
    frontend.engineUpdated.advise(lifetime) { onEdt.add(app.isDispatchThread) }
    // Publishing onSpellerInitialized on the project bus is the event the listener reacts to.
    project.messageBus.syncPublisher(SpellCheckerEngineListener.TOPIC).onSpellerInitialized()
    assertEquals(true, onEdt.poll(5, SECONDS))
    assertTrue(signalled())
  }

  @Test
  fun `user, application and project dictionary changes are signalled`() {
    start()
    manager.acceptWordAsCorrect("foo")
    AppDictionaryState.getInstance().addWord("bar")
    project.service<ProjectDictionaryState>().addWord("baz")
    // Three kinds of change give three signals.
    repeat(3) { assertTrue(signalled()) }
  }

  @Test
  fun `custom dictionaries are loaded once and signalled`() {
    val custom = File.createTempFile("custom", ".dic").apply { writeText("zyx/S\n"); deleteOnExit() }
    // The same path listed twice is loaded only once, after which zyx is correct.
    SpellCheckerSettings.getInstance(project).customDictionariesPaths = listOf(custom.path, custom.path)
    start()
    assertTrue(signalled())
    assertEquals(listOf(true), areCorrect("zyx"))
    // A second listener for the same project does not load them again, so no signal follows.
    start(lifetime.createNested())
    assertTrue(silent())
  }

  @Test
  fun `a failing setup step is logged`() {
    val records = CopyOnWriteArrayList<LogRecord>()
    val recorder = object : Handler() {
      override fun publish(record: LogRecord) { records.add(record) }
      override fun flush() {}
      override fun close() {}
    }
    // Recording on the listener's own logger, with parent handlers off, keeps the expected error
    // off the console; finally restores both settings.
    val log = java.util.logging.Logger.getLogger(SpellCheckerProtocolListener::class.java.name).apply { addHandler(recorder); useParentHandlers = false }
    try {
      // With no spell checker, applying the backend dictionary during setup throws, and exactly
      // one severe record carrying a NullPointerException is logged.
      manager.spellChecker = null
      onBe { backend.dictionaries["backend"] = RdDictionary("backend") }
      start()
      assertEquals(Level.SEVERE, records.single().level)
      assertTrue(records.single().thrown is NullPointerException)
    } finally {
      log.removeHandler(recorder)
      log.useParentHandlers = true
    }
  }

  @Test
  fun `the lifetime's end removes the project, application and user listeners`() {
    val nested = lifetime.createNested()
    start(nested)
    // Once the nested lifetime has ended, none of the three kinds of change signals.
    nested.terminate()
    manager.acceptWordAsCorrect("foo")
    AppDictionaryState.getInstance().addWord("bar")
    project.service<ProjectDictionaryState>().addWord("baz")
    assertTrue(silent())
  }
}

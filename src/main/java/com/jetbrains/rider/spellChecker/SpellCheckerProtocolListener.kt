/*
 * Connects a spell-checking protocol model to the project's spell checker once the extension is
 * created. Setup is deferred to the application's event queue and skipped if the lifetime has
 * ended or the project is disposed. Errors during setup are logged instead of thrown. After setup,
 * remote requests for correctness checks and suggestions run on a background dispatcher, and
 * dictionaries added to the model become modifiable dictionaries. Undo/redo handlers added to the
 * model are registered with the undo manager. Engine changes and changes to project, app or user
 * dictionaries are sent back through the host, and all of this is tied to the same lifetime.
 */
package com.jetbrains.rider.spellChecker

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.command.impl.UndoManagerImpl
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.Condition
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.spellchecker.SpellCheckerManager
import com.intellij.spellchecker.dictionary.EditableDictionary
import com.intellij.spellchecker.engine.SpellCheckerEngineListener
import com.intellij.spellchecker.settings.SpellCheckerSettings
import com.intellij.spellchecker.state.AppDictionaryState
import com.intellij.spellchecker.state.DictionaryStateListener
import com.intellij.spellchecker.state.ProjectDictionaryState
import com.jetbrains.rd.framework.util.setSuspend
import com.jetbrains.rd.platform.util.subscribe
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rd.util.threading.asRdScheduler
import com.jetbrains.rider.coroutines.scope
import com.jetbrains.rider.model.RdAddWordUndoRedoHandler
import com.jetbrains.rider.model.RdDictionary
import com.jetbrains.rider.model.SpellCheckerModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpellCheckerProtocolListener : SolutionExtListener<SpellCheckerModel> {

  companion object {
    /**
     * A single logger shared by every listener instance.
     */
    private val logger = Logger.getInstance(SpellCheckerProtocolListener::class.java)

    private fun registerDictionaryListeners(
      lifetime: Lifetime,
      project: Project,
      spellCheckerManager: SpellCheckerManager,
      spellCheckerModel: SpellCheckerModel,
      spellCheckerHost: SpellCheckerHost
    ) {
      // One listener instance is shared by all three dictionary sources. Any change in any of them
      // produces the same engine-updated notification.
      val onDictionaryUpdated = DictionaryStateListener {
        onDictionaryUpdated(spellCheckerHost, spellCheckerModel, it)
      }

      // The project, app and user dictionary listeners are removed when the lifetime ends through
      // this disposable.
      val nestedDisposable = lifetime.createNestedDisposable()
      with(project.service<ProjectDictionaryState>()) { addProjectDictListener(onDictionaryUpdated, nestedDisposable) }
      AppDictionaryState.getInstance().addAppDictListener(onDictionaryUpdated, nestedDisposable)
      spellCheckerManager.addUserDictionaryChangedListener(onDictionaryUpdated, nestedDisposable)
    }

    /**
     * Catches every Throwable, so a failure in setup is logged and does not escape the deferred
     * runnable.
     */
    private fun initSafely(listener: SpellCheckerProtocolListener, lifetime: Lifetime, solution: ClientProjectSession, model: SpellCheckerModel) {
      try {
        listener.performSafeInit(lifetime, solution.project, model)
      } catch (e: Throwable) {
        logger.error(e)
      }
    }

    /**
     * The value passed by the Condition is ignored. The deferred setup is dropped if, when it
     * would run, the lifetime is no longer alive or the project is disposed.
     */
    private fun isDisposedOrNotAlive(lifetime: Lifetime, solution: ClientProjectSession, value: Any?): Boolean =
      lifetime.isNotAlive || solution.project.isDisposed

    /**
     * Sends the notification from the EDT in the project's coroutine scope. By contrast,
     * onDictionaryUpdated calls the host directly on the caller's thread.
     */
    private fun fireEngineUpdatedOnEdt(project: Project, host: SpellCheckerHost, model: SpellCheckerModel) {
      project.scope.launch(Dispatchers.EDT) {
        host.fireEngineUpdated(model)
      }
    }

    private fun onDictionaryAddRemove(
      spellCheckerManager: SpellCheckerManager,
      spellCheckerModel: SpellCheckerModel,
      lifetime: Lifetime,
      addRemove: AddRemove,
      key: String,
      value: RdDictionary
    ) {
      // Only additions are acted on. The new BackendDictionary gets the model's engineUpdated
      // signal and the same lifetime as the listener.
      if (addRemove == AddRemove.Add) {
        spellCheckerManager.spellChecker!!.addModifiableDictionary(
          BackendDictionary(key, value, spellCheckerModel.engineUpdated, spellCheckerManager, lifetime)
        )
        logger.trace("Backend dictionary added: $key")
      }
    }

    private fun onUndoRedoHandlerAddRemove(
      project: Project,
      spellCheckerModel: SpellCheckerModel,
      addRemove: AddRemove,
      position: Int,
      value: RdAddWordUndoRedoHandler
    ) {
      // Only additions are acted on.
      if (addRemove == AddRemove.Add) {
        val globalUndoLimit = UndoManagerImpl.getGlobalUndoLimit()
        val undoManager = UndoManager.getInstance(project)
        // Once the undo limit is reached, the oldest handler can no longer be undone
        if (spellCheckerModel.addWordUndoRedoHandlers.size >= globalUndoLimit) {
          // For example, with a global undo limit of 100 and a list size of 100, the handler at
          // index 0 is marked expired before the new action is registered.
          spellCheckerModel.addWordUndoRedoHandlers[0].expired.set(true)
        }

        // Passing false means the VFS is not refreshed. If the path does not resolve to a virtual
        // file, nothing is registered with the undo manager.
        val file = VfsUtil.findFileByIoFile(File(value.documentLocation), false) ?: return
        val undoableAction = AddWordUndoableAction(value, arrayOf(file))
        undoManager.undoableActionPerformed(undoableAction)
        logger.trace("Undo-Redo handler registered")
      }
    }

    /**
     * The changed dictionary is not inspected. Every change leads to the same engine-updated
     * notification.
     */
    private fun onDictionaryUpdated(host: SpellCheckerHost, model: SpellCheckerModel, dictionary: EditableDictionary) {
      host.fireEngineUpdated(model)
    }
  }

  /**
   * The Condition expires the queued setup, so it never runs against an ended lifetime or a
   * disposed project.
   */
  override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: SpellCheckerModel) {
    ApplicationManager.getApplication().invokeLater(
      { initSafely(this, lifetime, session, model) },
      Condition { isDisposedOrNotAlive(lifetime, session, it) }
    )
  }

  private fun performSafeInit(lifetime: Lifetime, project: Project, spellCheckerModel: SpellCheckerModel) {
    val spellCheckerManager = SpellCheckerManager.getInstance(project)
    val settings = SpellCheckerSettings.getInstance(project)
    val spellCheckerHost = SpellCheckerHost.getInstance(project)

    // The subscription ends when the lifetime ends.
    project.messageBus.subscribe(lifetime, SpellCheckerEngineListener.TOPIC, SpellCheckerEngineListener {
      fireEngineUpdatedOnEdt(project, spellCheckerHost, spellCheckerModel)
    })

    spellCheckerModel.dictionaries.adviseAddRemove(lifetime) { addRemove, key, value ->
      onDictionaryAddRemove(spellCheckerManager, spellCheckerModel, lifetime, addRemove, key, value)
    }

    // Returns one boolean per input word, in the same order. A word is true when the manager
    // reports no problem for it.
    spellCheckerModel.areCorrect.setSuspend(handlerScheduler = Dispatchers.Default.asRdScheduler) { _, it ->
      it.map { !spellCheckerManager.hasProblem(it) }
    }

    spellCheckerModel.suggest.setSuspend(handlerScheduler = Dispatchers.Default.asRdScheduler) { _, it ->
      spellCheckerManager.getSuggestions(it)
    }

    registerDictionaryListeners(lifetime, project, spellCheckerManager, spellCheckerModel, spellCheckerHost)
    spellCheckerModel.addWordUndoRedoHandlers.adviseAddRemove(lifetime) { addRemove, position, value ->
      onUndoRedoHandlerAddRemove(project, spellCheckerModel, addRemove, position, value)
    }

    // Custom dictionaries are loaded in the background after all handlers are registered.
    // Converting to a set drops duplicate paths.
    project.scope.launch(Dispatchers.Default) {
      val paths = settings.customDictionariesPaths.toSet()
      spellCheckerHost.updateCustomDictionaries(spellCheckerManager, spellCheckerModel, paths)
    }
  }
}

/*
 * Holds editor screen state for Compose and passes undo, redo and snack bar effects to the UI.
 * Snapshot-backed fields for focus, enablement, processing, interactivity and in-flight events
 * feed derived values such as the UI-blocked flag, which the screen reads through getters. Edits
 * enter through pushRecord into a HistoryStack or a side list of pending records. Undo and redo
 * pull a record back out and emit it as a HistoryAction on a shared flow, while snack bar messages
 * go through a buffered channel. Project loading and parsing go to the composition store, and
 * temp-file reads, writes and deletes go to the temp file manager on the IO dispatcher.
 */
package app.editor3

import android.net.Uri
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.adjustment.EditOperation
import app.editor.EditorFocus
import app.editor.HistoryAction
import app.editor.TextEditMode
import app.editor.TextEditable
import app.editor.UndoRedoState
import app.gallery.pixel.CheckForSemiTransparentPixelUseCase
import app.history.HistoryStack
import app.imagesource.Composition
import app.imagesource.OverlayElementLayer
import app.project.store.ProjectCompositionStore
import app.sticker.tempfile.TempFileManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditorViewModel(
    private val checkForSemiTransparentPixelUseCase: CheckForSemiTransparentPixelUseCase,
    private val projectParser: ProjectCompositionStore,
    private val tempFileManager: TempFileManager,
) : ViewModel() {

    /**
     * Set only through resetHistory; once true it stays true, so hasUnsavedChanges keeps reporting
     * changes after the history is cleared.
     */
    private var projectEdited = false

    private val editorState = mutableStateOf<EditorFocus>(EditorFocus.RootFocus(retainTargetView = false))
    /**
     * A list rather than a set, so the same event can be present twice, and each removal drops
     * only one copy.
     */
    private val inFlightEvents: SnapshotStateList<EditorEvent> = mutableStateListOf()

    private val enabled = mutableStateOf(false)
    /**
     * Starts true; onProjectLoadingChanged clears it while a project loads and sets it again when
     * loading ends.
     */
    private val processing = mutableStateOf(true)
    private val interactive = mutableStateOf(true)

    /**
     * Compose recomputes these whenever a snapshot state they read changes.
     */
    private val uiBlocked = derivedStateOf { return@derivedStateOf computeUiBlocked() }
    private val dismissShown = derivedStateOf { return@derivedStateOf computeDismissShown() }

    private val editHistory = HistoryStack()
    private val historyState = derivedStateOf { return@derivedStateOf computeHistoryState() }

    /**
     * With no replay or buffer, emit suspends until the current collectors take the action, and an
     * action emitted while nobody collects is lost.
     */
    private val commandChannel = MutableSharedFlow<HistoryAction>()
    private val commandFlow = commandChannel.asSharedFlow()

    /**
     * Unlimited capacity means send never suspends; receiveAsFlow hands each effect to only one
     * collector, and effects sent before anyone collects wait in the channel.
     */
    private val effectChannel = Channel<EditorEffect>(Channel.UNLIMITED)
    private val effectFlow = effectChannel.receiveAsFlow()

    private val pendingHistory = mutableListOf<EditOperation>()

    private fun computeDismissShown(): Boolean {
        return inFlightEvents.contains(EditorEvent.DismissEvent)
    }

    private fun computeUiBlocked(): Boolean {
        // True only when all four conditions hold; for example, a ProcessingEvent in flight or
        // processing switched off makes it false.
        return getEnabled() && inFlightEvents.isEmpty() && getProcessing() && getInteractive()
    }

    private fun computeHistoryState(): UndoRedoState {
        return UndoRedoState(canUndo = editHistory.canUndo(), canRedo = editHistory.canRedo())
    }

    sealed interface EditorEvent {
        object DismissEvent : EditorEvent
        object UndoEvent : EditorEvent
        object RedoEvent : EditorEvent
        object SaveEvent : EditorEvent
        object DiscardEvent : EditorEvent
        object ProcessingEvent : EditorEvent
    }

    sealed interface EditorEffect {
        data class ShowSnackBar(val message: String) : EditorEffect
    }

    val effect: Flow<EditorEffect>
        get() = effectFlow

    fun addInFlightEvent(event: EditorEvent) {
        inFlightEvents += event
    }

    fun removeInFlightEvent(event: EditorEvent) {
        inFlightEvents -= event
    }

    fun dispatchSnackbarEvent(message: String) {
        // Launched so callers need not suspend; with the unlimited channel the send completes at
        // once.
        viewModelScope.launch { effectChannel.send(EditorEffect.ShowSnackBar(message = message)) }
    }

    fun startProcessing() {
        setProcessing(true)
    }

    fun stopProcessing() {
        setProcessing(false)
    }

    suspend fun getCompositionStringFromTempFile(): String? {
        // Reads the same temp file name that saveCompositionToFile writes, and the result can be
        // null.
        return withContext(Dispatchers.IO) { tempFileManager.readEditorTempFile("project_temp.json") }
    }

    fun getEditorState(): EditorFocus {
        return editorState.value
    }

    fun getInteractive(): Boolean {
        return interactive.value
    }

    fun getUiBlocked(): Boolean {
        return uiBlocked.value
    }

    private fun getEnabled(): Boolean {
        return enabled.value
    }

    fun getCommandFlow(): SharedFlow<HistoryAction> {
        return commandFlow
    }

    fun getHistoryState(): UndoRedoState {
        return historyState.value
    }

    fun hasUnsavedChanges(): Boolean {
        // True if the history stack reports any history or resetHistory marked the project as
        // edited.
        return editHistory.hasHistory() || projectEdited
    }

    fun getDismissShown(): Boolean {
        return dismissShown.value
    }

    private fun getProcessing(): Boolean {
        return processing.value
    }

    suspend fun parseCompositionString(compositionString: String): Composition {
        return projectParser.parseComposition(compositionString)
    }

    suspend fun loadProject(projectUrl: String): Composition {
        return projectParser.loadProject(projectUrl)
    }

    fun resetState() {
        setEditorState(EditorFocus.RootFocus(retainTargetView = false))
    }

    fun updateState(state: EditorFocus) {
        setEditorState(state)
    }

    fun undo() {
        // Processing is switched on before the empty check, so with nothing to undo it stays on
        // and no action is emitted.
        startProcessing()
        val action = editHistory.undo() ?: return
        dispatch(HistoryAction.Undo(action))
    }

    fun saveCompositionToFile(compositionString: String) {
        // The write is launched on the IO dispatcher and not awaited, so the caller is not told
        // when or whether it finishes.
        viewModelScope.launch(Dispatchers.IO) { tempFileManager.writeEditorTempFile("project_temp.json", compositionString) }
    }

    private fun storeEnabled(isEnabled: Boolean) {
        enabled.value = isEnabled
    }

    fun setInteractive(value: Boolean) {
        interactive.value = value
    }

    fun setEnabled(state: Boolean) {
        storeEnabled(state)
    }

    private fun setProcessing(value: Boolean) {
        processing.value = value
    }

    fun redo() {
        // Same order as undo: processing turns on even when there is nothing to redo.
        startProcessing()
        val action = editHistory.redo() ?: return
        dispatch(HistoryAction.Redo(action))
    }

    fun updateEditTextState(editTextState: TextEditMode) {
        // Does nothing unless the current focus is the text edit tool; otherwise only the text
        // mode in a copy of that focus changes.
        val editorState = getEditorState() as? EditorFocus.EditTextTool ?: return
        setEditorState(editorState.copy(editTextState = editTextState))
    }

    private fun setEditorState(state: EditorFocus) {
        editorState.value = state
    }

    fun pushRecord(record: EditOperation, isPendingHistory: Boolean = false) {
        // Pending records skip both the history stack and the processing flag;
        // popPendingImageRecord takes them out later.
        if (isPendingHistory) {
            pendingHistory.add(record)
            return
        }
        startProcessing()
        editHistory.addRecord(record)
    }

    override fun onCleared() {
        super.onCleared()
        // viewModelScope is cancelled when the model is cleared, so the cleanup runs in a new IO
        // scope that outlives it.
        CoroutineScope(Dispatchers.IO).launch {
            tempFileManager.deleteEditorTempFolder()
            tempFileManager.deleteTempFiles()
        }
    }

    suspend fun checkForSemiTransparentPixel(imageUri: Uri): Boolean {
        // While the check runs, the event sits in the in-flight list, so getUiBlocked reads false;
        // the finally block removes it even when the check throws or is cancelled.
        addInFlightEvent(EditorEvent.ProcessingEvent)
        try {
            return checkForSemiTransparentPixelUseCase.execute(imageUri)
        } finally {
            removeInFlightEvent(EditorEvent.ProcessingEvent)
        }
    }

    fun popPendingImageRecord(): EditOperation? {
        // Finds the first pending Add whose layer, or Alter whose original layer, is an overlay
        // element; with pending [Alter of another layer, Add of an overlay], the index is 1 and
        // that Add is removed and returned.
        val index = pendingHistory.indexOfFirst {
            when (it) {
                is EditOperation.Add -> it.layer is OverlayElementLayer
                is EditOperation.Alter -> it.originalLayer is OverlayElementLayer
                else -> false
            }
        }

        return if (index != -1) {
            pendingHistory.removeAt(index)
        } else {
            // When no record matches, the list stays untouched.
            null
        }
    }

    fun resetHistory(markProjectEdited: Boolean = false) {
        editHistory.clear()
        pendingHistory.clear()
        // The OR keeps an earlier edited mark, so passing false never clears it.
        projectEdited = projectEdited || markProjectEdited
    }

    fun deleteEditorTempFolder() {
        // Same cleanup as onCleared, but tied to viewModelScope, so it is cancelled if the model
        // is cleared first.
        viewModelScope.launch(Dispatchers.IO) {
            tempFileManager.deleteEditorTempFolder()
            tempFileManager.deleteTempFiles()
        }
    }

    suspend fun deleteTempFilesExcept(uri: Uri) {
        // Suspends the caller until the temp file manager finishes with the trimmedImages folder
        // for this uri.
        withContext(Dispatchers.IO) { tempFileManager.deleteObsoleteImagesIn(uri, "trimmedImages") }
    }

    /** True while a text is being typed in. */
    fun isTextInputActive(): Boolean = getEditorState() is TextEditable

    /**
     * The UI (getUiBlocked: enabled, nothing in flight, processing and interactive) waits while the
     * project loads; once it is loaded, the UI is enabled.
     */
    fun onProjectLoadingChanged(isLoading: Boolean) {
        // Trace: loading turns processing off, so getUiBlocked reads false. When loading ends,
        // processing and enabled both turn on, so it reads true if nothing is in flight and
        // interactive is set.
        if (isLoading) {
            stopProcessing()
        } else {
            startProcessing()
            setEnabled(true)
        }
    }

    private fun dispatch(event: HistoryAction) {
        // Launched so undo and redo return at once; emit may suspend until collectors of
        // getCommandFlow take the action.
        viewModelScope.launch { commandChannel.emit(event) }
    }
}

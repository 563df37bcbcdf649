/*
 * Holds the editor's Compose-observable state, an edit history and a one-way event stream.
 * Recorded edits go into the history; undo and redo step through it and then emit the returned
 * record as an event, while tools exposes undo/redo availability.
 */
package com.linecorp.caldanor.editor.core

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import history.EditHistory
import record.EditRecord
import editormodel.EditorEvent
import editormodel.EditorState
import editormodel.EditorTools

/**
 * 에디터의 상태와 이벤트를 관리하는 ViewModel
 *
 * 주요 기능:
 * - [EditorState] 관리 및 제공
 * - edit history 관리
 * - [EditorEvent] 발생
 */
class EditorViewModel : ViewModel() {

    private val _state = mutableStateOf<EditorState>(EditorState.Idle)
    private val history = EditHistory()

    // history의 undo/redo 가능 여부로부터 계산됨
    private val _tools = derivedStateOf {
        EditorTools(
            history.canUndo,
            history.canRedo,
        )
    }

    /**
     * With no replay or buffer, an event emitted while nothing is collecting is dropped.
     */
    private val _events = MutableSharedFlow<EditorEvent>()
    private val _eventFlow = _events.asSharedFlow()

    /**
     * emit can suspend until collectors take the event, so it runs in a coroutine on
     * viewModelScope and callers return at once.
     */
    private fun dispatch(flow: MutableSharedFlow<EditorEvent>, event: EditorEvent) {
        viewModelScope.launch {
            flow.emit(event)
        }
    }

    fun recordEdit(record: EditRecord) {
        history.record(record)
    }

    val state: EditorState get() = _state.value
    val events: SharedFlow<EditorEvent> get() = _eventFlow

    val tools: EditorTools get() = _tools.value

    fun reset() {
        _state.value = EditorState.Idle
    }

    fun setState(state: EditorState) {
        _state.value = state
    }

    fun undo() {
        val last = history.undo()
        dispatch(_events, EditorEvent.Undo(last))
    }

    fun redo() {
        val last = history.redo()
        dispatch(_events, EditorEvent.Redo(last))
    }

}

/*
 * Loads downloaded fonts from the repository into a state flow that the screen observes. It
 * deletes a chosen set by passing each font to the repository, then reloads. Both operations run
 * in viewModelScope coroutines and write that one flow, while failures of a deletion go out as
 * events on a separate shared flow. Deletion starts only from a loaded state.
 */
package com.linecorp.caldanor.model.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.linecorp.caldanor.model.Font
import font2.FontRepository
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FontDownloadManagementViewModel(
    private val fontRepository: FontRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<FontDownloadManagementUiState>(FontDownloadManagementUiState.Loading)
    val uiState: StateFlow<FontDownloadManagementUiState> = _uiState.asStateFlow()
    // 일회성 이벤트 전달용
    private val _effect = MutableSharedFlow<FontDownloadManagementEffect>()
    val effect: SharedFlow<FontDownloadManagementEffect> = _effect.asSharedFlow()

    fun loadDownloadedFontList(showLoadingProgress: Boolean = true) {
        viewModelScope.launch {

            // Read before any switch to Loading so the selection carries over to the new Success.
            // It is the same list object, so checked items stay checked; it is null when the prior
            // state was not Success.
            val selectedItems = (_uiState.value as? FontDownloadManagementUiState.Success)?.selectedFontList

            if (showLoadingProgress) {
                _uiState.value = FontDownloadManagementUiState.Loading
            }

            // Any exception from getFonts becomes the Error state. A success always builds a new
            // Success, which resets isDeleting to false.
            runCatching { fontRepository.getFonts() }
                .onSuccess { fonts ->
                    _uiState.value = FontDownloadManagementUiState.Success(
                        fontList = fonts.toPersistentList(),
                        selectedFontList = selectedItems ?: mutableStateListOf()
                    )
                }
                .onFailure { error ->
                    _uiState.value = FontDownloadManagementUiState.Error(error)
                }
        }
    }

    fun deleteDownloadedFontList(targets: List<Font>) {
        viewModelScope.launch {

            // Does nothing unless fonts are loaded. This snapshot is the base for the state
            // written on success.
            val currentUiState = _uiState.value as? FontDownloadManagementUiState.Success ?: return@launch

            // 삭제 시작
            _uiState.value = currentUiState.copy(isDeleting = true)

            // On failure, isDeleting stays true and the selection is kept until the reload below
            // rebuilds Success with isDeleting false.
            runCatching {
                // Targets are handled in order, and the first exception stops the loop, so earlier
                // ones may already be processed.
                targets.forEach { fontRepository.updateFont(it) }
            }.onFailure {
                // 삭제 실패를 UI에 전달
                _effect.emit(FontDownloadManagementEffect.DeletionFailed)
            }.onSuccess {
                // Empties the selection, so the following reload, which reads it from this state,
                // starts with nothing selected.
                _uiState.value = currentUiState.copy(
                    isDeleting = false,
                    selectedFontList = mutableStateListOf()
                )
            }

            // 목록 갱신
            loadDownloadedFontList(false)
        }
    }
}

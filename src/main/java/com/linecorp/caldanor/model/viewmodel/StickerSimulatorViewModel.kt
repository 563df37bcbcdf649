/*
 * Holds the UI state for showing one sticker bitmap. The state starts as Loading, and a background
 * decode of the file at a given path then switches it to Loaded or LoadingFailure. The state is
 * exposed read-only through uiStateFlow.
 */
package com.linecorp.caldanor.model.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import imageutil.isFullyOpaque
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class StickerSimulatorViewModel(
    private val coroutineDispatcher: CoroutineDispatcher
) : ViewModel() {
    private val _uiStateFlow = MutableStateFlow<UiState>(UiState.Loading)
    val uiStateFlow: StateFlow<UiState> = _uiStateFlow.asStateFlow()

    /**
     * Each call launches its own job on the injected dispatcher. The state is not reset to Loading
     * first, so it keeps its last value until this job finishes.
     */
    fun loadStickerBitmap(stickerPath: String) {
        viewModelScope
            .launch(coroutineDispatcher) {
                val stickerBitmap = BitmapFactory.decodeFile(stickerPath)
                // decodeFile returns null for a missing or undecodable file, and that case maps to
                // LoadingFailure.
                _uiStateFlow.value = if (stickerBitmap == null) {
                    UiState.LoadingFailure
                } else {
                    UiState.Loaded(
                        stickerBitmap = stickerBitmap,
                        canStickerBeSaved = !stickerBitmap.isFullyOpaque()
                    )
                }
            }
            .invokeOnCompletion { error ->
                if (error != null) {
                    // An error here means the job threw or was cancelled, including cancellation
                    // of viewModelScope.
                    _uiStateFlow.value = UiState.LoadingFailure
                }
            }
    }

    sealed interface UiState {
        object Loading : UiState
        object LoadingFailure : UiState
        data class Loaded(
            val stickerBitmap: Bitmap,
            val canStickerBeSaved: Boolean
        ) : UiState
    }
}

/*
 * Runs delete and duplicate requests for sticker images in the background and reports the outcome
 * to the screen. Callers pass an Event to dispatch, which starts a coroutine in viewModelScope.
 * Each run raises the loading flag in uiState, awaits the use case, lowers the flag, then sends a
 * close or error Effect. Effects go through a buffered channel, so each is delivered once instead
 * of being replayed like state.
 */
package com.linecorp.caldanor.model.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.sticker.usecase.StickerManipulateUseCase
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class StickerManipulationViewModel(
    private val stickerManipulateUseCase: StickerManipulateUseCase,
) : ViewModel() {

    sealed class Event {
        data class DeleteSticker(
            val stickerImages: List<StickerImage>,
            val closeScreenOnComplete: Boolean = false,
        ) : Event()

        data class DuplicateSticker(
            val toLanviLio: LanviLio,
            val stickerImages: List<StickerImage>,
            val closeScreenOnComplete: Boolean = false,
        ) : Event()
    }

    @JvmInline
    value class UiState(val isFullLoading: Boolean = false)

    sealed class Effect {
        object CloseScreen : Effect()
        data class HandleDeletionError(val throwable: Throwable) : Effect()
        data class HandleDuplicationError(val throwable: Throwable) : Effect()
    }

    /**
     * With unlimited capacity, send never suspends, and effects sent while nothing collects wait
     * in the buffer.
     */
    private val effectChannel = Channel<Effect>(Channel.UNLIMITED)
    val effect = effectChannel.receiveAsFlow()

    /**
     * Overlapping operations share this one flag, so whichever finishes first sets it to false.
     */
    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState

    private fun deleteStickerImage(
        stickerImages: List<StickerImage>,
        closeScreenOnComplete: Boolean,
    ) {
        viewModelScope.launch {
            _uiState.emit(UiState(isFullLoading = true))
            val result = stickerManipulateUseCase.deleteStickerImage(stickerImages)
            // Loading is cleared before any effect is sent, so the screen is no longer blocked
            // when it closes or shows the error.
            _uiState.emit(UiState(isFullLoading = false))
            // A failure sends only the error effect. A success with the flag false sends nothing.
            if (result.isSuccess && closeScreenOnComplete) {
                effectChannel.send(Effect.CloseScreen)
            }
            result.exceptionOrNull()?.let {
                effectChannel.send(Effect.HandleDeletionError(it))
            }
        }
    }

    private fun duplicateStickerImage(
        toLanviLio: LanviLio,
        stickerImages: List<StickerImage>,
        closeScreenOnComplete: Boolean,
    ) {
        viewModelScope.launch {
            _uiState.emit(UiState(isFullLoading = true))
            val result =
                stickerManipulateUseCase.duplicateStickerImage(
                    destinationLanviLio = toLanviLio,
                    stickerImages = stickerImages,
                )
            _uiState.emit(UiState(isFullLoading = false))
            // Same order as deletion: CloseScreen only after success with the flag set.
            if (result.isSuccess && closeScreenOnComplete) {
                effectChannel.send(Effect.CloseScreen)
            }
            result.exceptionOrNull()?.let {
                effectChannel.send(Effect.HandleDuplicationError(it))
            }
        }
    }

    /**
     * Because Event is sealed and when is used as an expression, it must be exhaustive, so a new
     * subtype won't compile until handled here.
     */
    fun dispatch(event: Event) = when (event) {
        is Event.DuplicateSticker -> duplicateStickerImage(
            toLanviLio = event.toLanviLio,
            stickerImages = event.stickerImages,
            closeScreenOnComplete = event.closeScreenOnComplete,
        )

        is Event.DeleteSticker -> deleteStickerImage(
            stickerImages = event.stickerImages,
            closeScreenOnComplete = event.closeScreenOnComplete,
        )
    }
}

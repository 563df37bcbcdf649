/*
 * Shared state of the avatar sticker view models: the target folder and the avatar list. The
 * folder is a plain field set from outside. The list is a StateFlow that starts at INITIAL and
 * moves to LOADING, then SUCCESS or ERROR, each time loadAvatarList runs in viewModelScope.
 */
package com.linecorp.usersticker.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.network.service.CaldaNorService
import com.linecorp.usersticker.exception.resultOrThrow
import com.linecorp.usersticker.model.AvatarListUiState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext

/**
 * Base of the avatar sticker screens' view models: the folder the stickers go to, and the user's
 * avatars as the avatar server lists them.
 */
abstract class BaseStickerViewModel(
    protected val savedStateHandle: SavedStateHandle,
    protected val caldaNorService: CaldaNorService,
    protected val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    /**
     * Held only in memory, not in savedStateHandle; null until setLanviLio is called.
     */
    private var targetLanviLio: LanviLio? = null
    val lanviLio: LanviLio? get() = targetLanviLio

    fun setLanviLio(lanviLio: LanviLio?) {
        targetLanviLio = lanviLio
    }

    /**
     * Starting at INITIAL lets a screen tell that no load has been attempted yet.
     */
    private val mutableAvatarListUiState = MutableStateFlow<AvatarListUiState>(AvatarListUiState.INITIAL)
    val avatarListUiState: StateFlow<AvatarListUiState> = mutableAvatarListUiState

    /**
     * Every call starts a new load; if two overlap, the one that finishes last sets the state.
     */
    fun loadAvatarList() {
        viewModelScope.launch {
            // LOADING is published before the request, so the screen shows progress at once.
            mutableAvatarListUiState.value = AvatarListUiState.LOADING
            mutableAvatarListUiState.value = try {
                // Only the request's await runs on ioDispatcher; the result is unwrapped on the
                // calling coroutine.
                val result = withContext(ioDispatcher) { caldaNorService.getAvatarList().await() }.resultOrThrow()
                AvatarListUiState.SUCCESS(result.avatarList, result.avatarLimitation)
            } catch (e: CancellationException) {
                // Rethrown so cancelling viewModelScope does not show as an ERROR state.
                throw e
            } catch (e: Exception) {
                // Any other failure is kept inside the ERROR state instead of escaping the
                // coroutine.
                AvatarListUiState.ERROR(e)
            }
        }
    }
}

/*
 * Keeps an avatar id in saved state, loads that avatar's pose list into a state flow and turns a
 * chosen pose into a sticker image written to a temp file. The list load exposes its progress as a
 * state: LOADING, then SUCCESS or ERROR. Generation reports through one-shot effects instead. The
 * id must be set, by saveAvatarId or by restored state, before the list is loaded. When the view
 * model is cleared, the avatar's files are deleted.
 */
package com.linecorp.usersticker.viewmodel

import android.graphics.Bitmap
import android.net.Uri
import androidx.core.net.toUri

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import com.linecorp.usersticker.file.AvatarPoseFileManager
import app.sticker.tempfile.TempFileManager
import com.linecorp.usersticker.usecase.AvatarPoseLoader
import com.linecorp.usersticker.usecase.AvatarStickerGenerator
import com.linecorp.caldanor.model.AvatarPose
import com.linecorp.caldanor.model.AvatarPoseListUiEffect
import com.linecorp.caldanor.model.AvatarPoseListUiState
import com.linecorp.caldanor.network.service.CaldaNorService

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File

class AvatarPoseSelectorViewModel(
    savedStateHandle: SavedStateHandle,
    caldaNorService: CaldaNorService,
    ioDispatcher: CoroutineDispatcher,
    private val loadAvatarPoseList: AvatarPoseLoader,
    private val generateAvatarStickerImage: AvatarStickerGenerator,
    private val avatarPoseFileManager: AvatarPoseFileManager,
    private val tempFileManager: TempFileManager
) : BaseStickerViewModel(savedStateHandle, caldaNorService, ioDispatcher) {

    /**
     * The value is read from the saved state, so a recreated view model gets back the id that
     * saveAvatarId stored. Only saveAvatarId can change it.
     */
    var avatarId: String? = savedStateHandle[SAVED_STATE_KEY_AVATAR_ID]
        private set

    /**
     * The state flow keeps its latest value, so a collector that subscribes late still receives
     * the current list state.
     */
    private val mutableUiState = MutableStateFlow<AvatarPoseListUiState>(AvatarPoseListUiState.INITIAL)
    val uiState: SharedFlow<AvatarPoseListUiState> = mutableUiState

    /**
     * Effects are not replayed. An emit with no collector is dropped, so a screen that subscribes
     * after an event never sees it.
     */
    private val mutableUiEffect = MutableSharedFlow<AvatarPoseListUiEffect>()
    val uiEffect: SharedFlow<AvatarPoseListUiEffect> = mutableUiEffect.asSharedFlow()

    fun loadAvatarPoseListUiState() {
        viewModelScope.launch {
            try {
                mutableUiState.value = AvatarPoseListUiState.LOADING
                // A null id makes requireNotNull throw. The catch below then turns that into an
                // ERROR state rather than a crash.
                val avatarPoseList = loadAvatarPoseList(requireNotNull(avatarId))
                val uiState = AvatarPoseListUiState.SUCCESS(avatarPoseList)
                mutableUiState.value = uiState
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                mutableUiState.value = AvatarPoseListUiState.ERROR(e)
            }
        }
    }

    fun saveAvatarId(avatarId: String?) {
        // Writing both the saved state and the field keeps them equal, so the same id survives
        // recreation.
        savedStateHandle[SAVED_STATE_KEY_AVATAR_ID] = avatarId
        this.avatarId = avatarId
    }

    override fun onCleared() {
        super.onCleared()
        // Deletion only happens once an id has been saved. With no id, the view model has no
        // avatar files to delete.
        if (avatarId != null) {
            avatarPoseFileManager.deleteAvatarFiles(avatarId!!)
        }
    }

    fun generateAvatarSticker(avatarPose: AvatarPose) {
        viewModelScope.launch {
            try {
                mutableUiEffect.emit(AvatarPoseListUiEffect.SHOW_LOADING_VIEW)
                // This check runs before the image is generated, so a missing lanviLio fails right
                // away and emits the failure effect.
                val uiLanviLio = requireNotNull(lanviLio)
                val stickerImage = generateAvatarStickerImage(avatarPose)
                val stickerImageFile = saveGeneratedStickerFile(stickerImage)
                val doAfter =
                    AvatarPoseListUiEffect.DO_GENERATION_SUCCEED_ACTION(
                        targetLanviLio = uiLanviLio,
                        createdStickerImageUri = stickerImageFile
                    )
                mutableUiEffect.emit(doAfter)
            } catch (e: Exception) {
                // Any failure in this block, including the file save, hides the loading view path
                // behind this failure effect, and the exception goes with it.
                mutableUiEffect.emit(AvatarPoseListUiEffect.SHOW_GENERATION_FAILED_VIEW(e))
            }
        }
    }

    private fun saveGeneratedStickerFile(bitmap: Bitmap): Uri {
        return try {
            // The temp file manager returns a path string, which is turned into a file Uri for the
            // success effect.
            File(tempFileManager.createTempImagePath(bitmap)).toUri()
        } catch (e: Exception) {
            Timber.e(e, "Failed to save the generated Avatar sticker to a file.")
            // The error is logged and then rethrown, so the caller still emits the
            // generation-failed effect.
            throw e
        }
    }

    companion object {
        private const val SAVED_STATE_KEY_AVATAR_ID = "SAVED_STATE_KEY_AVATAR_ID"
    }
}

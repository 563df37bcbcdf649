/*
 * Drives avatar sticker generation for the UI: one call fetches image metadata from the avatar
 * server, generates sticker images for the given avatar, saves them and reports the outcome as
 * one-shot UI effects. generateAvatarStickers owns a single coroutine tracked in generationJob,
 * which blocks repeat calls until that coroutine ends. Metadata loading runs on the I/O
 * dispatcher, logs non-cancellation failures and rethrows them, so the launching coroutine turns
 * every failure into a message resource. Loading, success and failure effects all go through one
 * shared flow that observers collect.
 */
package com.linecorp.usersticker.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.linecorp.usersticker.usecase.AvatarStickerGenerator
import com.linecorp.usersticker.usecase.SaveAvatarStickerImageUseCase
import com.linecorp.caldanor.model.Avatar
import com.linecorp.caldanor.model.AvatarStickerGeneratorUiEffect
import com.linecorp.caldanor.model.AvatarStickerImgMeta
import com.linecorp.caldanor.network.service.CaldaNorService
import com.linecorp.usersticker.exception.AvatarApiException
import com.linecorp.usersticker.exception.AvatarNetworkException
import com.linecorp.usersticker.exception.AvatarStorageException
import com.linecorp.usersticker.R
import com.navercorp.nelo2.android.NeloLog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext
import timber.log.Timber

class AvatarStickerGeneratorViewModel(
    savedStateHandle: SavedStateHandle,
    caldaNorService: CaldaNorService,
    ioDispatcher: CoroutineDispatcher,
    private val generateAvatarStickerImage: AvatarStickerGenerator,
    private val saveBitmapAsStickerImage: SaveAvatarStickerImageUseCase
) : BaseStickerViewModel(
    savedStateHandle,
    caldaNorService,
    ioDispatcher
) {
    /**
     * Created with no replay, so an effect reaches only subscribers that are collecting at the
     * moment it is emitted.
     */
    private val uiEffectChannel = MutableSharedFlow<AvatarStickerGeneratorUiEffect>()
    val uiEffects: SharedFlow<AvatarStickerGeneratorUiEffect> = uiEffectChannel.asSharedFlow()

    /**
     * Non-null while a generation coroutine exists; it acts as the guard that makes
     * generateAvatarStickers ignore repeat calls.
     */
    private var generationJob: Job? = null

    private suspend fun getAvatarStickerImageMeta(): AvatarStickerImgMeta = withContext(ioDispatcher) {
        try {
            val response = caldaNorService.getAvatarStickerImgMetaList().await()
            if (response.isSuccess) {
                // Only the first entry of the meta list is used; a null result or an empty list
                // throws here and goes through the same logging and rethrow as an API error.
                requireNotNull(response.result).metaList.first()
            } else {
                throw AvatarApiException(response.code, response.message)
            }
        } catch (e: Exception) {
            // Cancellation is rethrown without logging, so cancelling the coroutine is not
            // reported as a server failure.
            if (e !is CancellationException) {
                val message = if (e is AvatarApiException) {
                    "Failed to get AvatarStickerImgMeta from avatar server. Server API responded normally but with error. ($e)"
                        .also { Timber.e(e, it) }
                } else {
                    "Failed to get AvatarStickerImgMeta from avatar server. Exception happened."
                        .also { Timber.e(e, it) }
                }
                NeloLog.error(e, "AvatarStickerGeneratorViewModel#getAvatarStickerImageMeta", message)
            }

            // Every caught exception is rethrown, so the caller decides how the failure shows in
            // the UI.
            throw e
        }
    }

    fun generateAvatarStickers(avatar: Avatar) {
        if (generationJob != null) {
            return
        }

        // Started lazily so the job is stored in generationJob before its body runs; otherwise the
        // finally block could clear the field before the assignment and leave a finished job
        // blocking all later calls.
        generationJob = viewModelScope.launch(start = CoroutineStart.LAZY) {
            // The loading effect is emitted before the guarded section, so a failure here does not clear the job
            uiEffectChannel.emit(AvatarStickerGeneratorUiEffect.SHOW_LOADING_VIEW)

            try {
                // A null lanviLio raises IllegalArgumentException here, which the mapping below
                // turns into genericFailure.
                val lanviLio = requireNotNull(lanviLio)
                val avatarStickerImgMeta = getAvatarStickerImageMeta()

                val images = generateAvatarStickerImage(avatar.avatarId, avatarStickerImgMeta)
                val resultUris = saveBitmapAsStickerImage(lanviLio, images)

                uiEffectChannel.emit(AvatarStickerGeneratorUiEffect.DO_GENERATION_SUCCEED_ACTION(resultUris))
            } catch (e: Exception) {
                val error = when (e) {
                    is AvatarNetworkException -> R.string.networkFailure
                    is AvatarStorageException -> R.string.storageFailure
                    else -> R.string.genericFailure
                }
                uiEffectChannel.emit(AvatarStickerGeneratorUiEffect.SHOW_GENERATION_FAILED_VIEW(error))
            } finally {
                // Runs on success, failure and cancellation alike, so a later call can start a new
                // generation.
                generationJob = null
            }

        }
        generationJob?.start()
    }
}

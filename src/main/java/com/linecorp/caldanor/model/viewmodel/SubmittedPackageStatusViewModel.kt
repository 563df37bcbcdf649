/*
 * Loads a sticker package's details from several service calls and exposes them, with loading
 * flags, as one combined UI state. It also runs release and sale requests on that package.
 * loadStickerPackageInfo fills the package-info state. handleUiEvent sends a request and, if it
 * succeeds, refetches the package and its campaign, merges them into the stored info and
 * broadcasts the update on the app event bus. Failures are not thrown to callers; they are logged
 * and emitted as HandleApiError effects. A reload copies from the stored info, so it only updates
 * the state after a load has stored a non-null value.
 */
package com.linecorp.caldanor.model.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.lifecycle.GeneralDataManager

import logging.Logger2

import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerImageResponse
import com.linecorp.caldanor.model.StickerImageType
import com.linecorp.caldanor.model.StickerPackageInfo
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import com.linecorp.caldanor.network.service.CaldaNorService

import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

internal class SubmittedPackageStatusViewModel(
    private val caldaNorService: CaldaNorService,
    private val suspendableCaldaNorService: SuspendableCaldaNorService,
    private val generalDataManager: GeneralDataManager,
    private val ioDispatcher: CoroutineDispatcher,
    private val appEventBus: AppEventBus
) : ViewModel() {

    /**
     * Created with no replay or buffer, so any effect emitted while nothing collects is dropped
     * rather than queued.
     */
    private val effectFlow = MutableSharedFlow<Effect>()
    val effect: SharedFlow<Effect> = effectFlow.asSharedFlow()

    private val isHandlingUiEventFlow = MutableStateFlow(false)
    private val isContentLoadingFlow = MutableStateFlow(false)
    private val stickerPackageInfoMutableFlow = MutableStateFlow<StickerPackageInfo?>(null)

    /**
     * All three sources are StateFlows with initial values, so this emits at once: a state with
     * null info and both flags false.
     */
    val uiState: Flow<UiState> =
        combine(stickerPackageInfoMutableFlow, isContentLoadingFlow, isHandlingUiEventFlow) { stickerPackageInfo, isContentLoading, isHandlingUiEvent ->
            UiState(
                stickerPackageInfo = stickerPackageInfo,
                isContentLoading = isContentLoading,
                isHandlingUiEvent = isHandlingUiEvent
            )
        }

    /**
     * Any earlier package info is replaced on every call, including with null when the load fails.
     */
    fun loadStickerPackageInfo(stickerPackageId: Long) {
        viewModelScope.launch {
            isContentLoadingFlow.emit(true)

            val result = runCatching {
                getStickerPackageInfo(stickerPackageId)
            }

            if (result.isSuccess) {
                Logger2.debug("Loaded StickerPackage ID = [${result.getOrThrow().stickerPackage.id}]")
            }

            result.exceptionOrNull()?.let { error ->
                Logger2.error(error, "Failed to get StickerPackage info.")
                effectFlow.emit(Effect.HandleApiError(error))
            }

            // On failure this is null, so a failed load clears a previously shown package as well
            // as emitting the error effect.
            val newStickerPackageInfo = result.getOrNull()
            // Loading is cleared before the info is stored, so a collector can briefly see "not
            // loading" alongside the old info.
            isContentLoadingFlow.emit(false)
            stickerPackageInfoMutableFlow.emit(newStickerPackageInfo)
        }
    }

    /**
     * The package, price tiers and author names are requested together. The image and campaign
     * requests wait for the package because they need its sticker type and campaign id. If any
     * child throws, the exception leaves withContext and the sibling requests are cancelled.
     */
    private suspend fun getStickerPackageInfo(stickerPackageId: Long): StickerPackageInfo {
        return withContext(ioDispatcher) {
            val stickerPackageDeferred = async { suspendableCaldaNorService.getPackage(stickerPackageId) }
            val priceTierListDeferred = async { generalDataManager.getPriceTiers() }
            val authorNameListDeferred = async { suspendableCaldaNorService.getAuthorNames() }
            val stickerPackage = stickerPackageDeferred.await()
            val stickerImageResponseListDeferred =
                async {
                    toStickerImageList(
                        suspendableCaldaNorService.getStickerImages(stickerPackageId),
                        stickerPackage.stickerType,
                        stickerPackageId
                    )
                }
            val participatingCampaignDeferred = async {
                // Resolves to null without a network call when the package has no campaign id.
                stickerPackage.campaignId?.let { campaignId ->
                    suspendableCaldaNorService.getCampaign(campaignId)
                }
            }
            // Null when no tier's number equals the package's displayTier.
            val priceTier = priceTierListDeferred.await()
                .firstOrNull { priceTier -> priceTier.tier == stickerPackage.displayTier }
            val stickerImageList = stickerImageResponseListDeferred.await().toPersistentList()
            val authorNameList = authorNameListDeferred.await().toPersistentList()
            val participatingCampaign = participatingCampaignDeferred.await()

            StickerPackageInfo(
                stickerPackage,
                stickerImageList,
                priceTier,
                authorNameList,
                participatingCampaign
            )
        }
    }

    fun handleUiEvent(uiEvent: UiEvent, packageId: Long) {
        viewModelScope.launch {
            isHandlingUiEventFlow.emit(true)

            // Success here means the call returned without throwing; the Response status code is
            // not inspected.
            val result = runCatching { requestPackageService(uiEvent, packageId) }

            result.exceptionOrNull()?.let { error ->
                Logger2.error(error)
                effectFlow.emit(Effect.HandleApiError(error))
            }

            // Only a successful request reloads the package and reports the sale setting
            if (result.isSuccess) {
                reloadStickerPackage(packageId)

                when (uiEvent) {
                    UiEvent.RequestRelease, UiEvent.ScheduleSale -> {
                        // This reads the state after the reload, so hasRevenueShare comes from the
                        // refetched package. No effect is sent if the info or the flag's value is
                        // null.
                        stickerPackageInfoMutableFlow.value?.stickerPackage?.hasRevenueShare?.value?.let { hasRevenueShare ->
                            effectFlow.emit(Effect.AfterSaleSettingDone(hasRevenueShare))
                        }
                    }

                    else -> Unit
                }
            }

            // Reset only after both the request and the reload finish; reload errors are caught
            // inside it, so this line is still reached.
            isHandlingUiEventFlow.emit(false)
        }
    }

    /**
     * The campaign fetch waits for the package because it needs the package's campaign id. Errors
     * are reported as effects instead of propagating to handleUiEvent.
     */
    private suspend fun reloadStickerPackage(stickerPackageId: Long) {
        withContext(ioDispatcher) {
            try {
                val stickerPackageDeferred = suspendableCaldaNorService.getPackage(stickerPackageId)
                val campaignDeferred = stickerPackageDeferred.campaignId?.let { campaignId ->
                    suspendableCaldaNorService.getCampaign(campaignId)
                }
                val stickerPackage = stickerPackageDeferred
                val campaign = campaignDeferred
                // The update is broadcast even when the stored info is null and the local state
                // therefore stays null.
                appEventBus.send(StickerEvent.StickerPackageUpdated(stickerPackage))
                val newStickerPackageInfo =
                    stickerPackageInfoMutableFlow.value?.copy(stickerPackage = stickerPackage, participatingCampaign = campaign)

                stickerPackageInfoMutableFlow.emit(newStickerPackageInfo)
            } catch (e: Exception) {
                Logger2.error(e)
                effectFlow.emit(Effect.HandleApiError(e))
            }
        }
    }

    /**
     * An exhaustive when over the enum, so adding a UiEvent value requires a branch here.
     */
    private suspend fun requestPackageService(uiEvent: UiEvent, stickerPackageId: Long): Response<Unit> =
        withContext(ioDispatcher) {
            when (uiEvent) {
                UiEvent.RequestRelease -> suspendableCaldaNorService.requestRelease(stickerPackageId)
                UiEvent.ScheduleSale -> suspendableCaldaNorService.scheduleSale(stickerPackageId)
                UiEvent.CancelScheduledSale -> suspendableCaldaNorService.cancelScheduledSale(stickerPackageId)
            }
        }

    /**
     * Keeps every response whose type is neither MAIN nor TAB. For example, responses typed MAIN,
     * TAB and two other types yield two StickerImages, in their original order.
     */
    private fun toStickerImageList(
        stickerImageResponseList: List<StickerImageResponse>,
        stickerType: StickerType,
        stickerPackageId: Long
    ): List<StickerImage> {
        return stickerImageResponseList
            .filter { it.type != StickerImageType.MAIN.value && it.type != StickerImageType.TAB.value }
            .map { response ->
                StickerImage(
                    id = response.stickerId,
                    imageUrl = if (response.hasImage) {
                        // An empty URL stands for both "no image" and a missing url.
                        response.url.orEmpty()
                    } else {
                        ""
                    },
                    updatedAt = 1L,
                    groupId = stickerPackageId,
                    stickerType = stickerType
                )
            }
    }

    /**
     * The defaults match the first state emitted by uiState before any load.
     */
    data class UiState(
        val stickerPackageInfo: StickerPackageInfo? = null,
        val isContentLoading: Boolean = false,
        val isHandlingUiEvent: Boolean = false
    )

    /**
     * One-off events for the screen: an error to show, or the revenue-share flag after a release
     * or schedule request succeeds.
     */
    sealed class Effect {
        data class HandleApiError(val throwable: Throwable) : Effect()
        data class AfterSaleSettingDone(val hasRevenueShare: Boolean) : Effect()
    }

    enum class UiEvent {
        RequestRelease, ScheduleSale, CancelScheduledSale
    }
}

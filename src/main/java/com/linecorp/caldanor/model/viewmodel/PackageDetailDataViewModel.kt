/*
 * Backs a sticker package detail screen. It loads the campaign, price tier, category and sellable
 * area lists into one UI state, and runs validation of the package in two ways: by calling a
 * validator directly, or by receiving server validation errors from the app event bus. Both
 * validation paths write the same violation map and rebuild the same per-field message cache.
 * One-time outcomes, such as navigation, a confirmation prompt or API errors, go out through a
 * separate effect stream. Server errors arrive only after subscribeToAppEvent has been called.
 */
package com.linecorp.caldanor.model.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.Category
import com.linecorp.caldanor.model.PriceTier
import com.linecorp.caldanor.model.SellableArea
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerPackage
import com.linecorp.caldanor.model.fillterByParticipatingCampaign
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import io.reactivex.rxjava3.core.Single
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.rx3.awaitFirst
import app.lifecycle.GeneralDataManager
import logging.Logger2 as Logger
import app.sticker.validation.OnServerViolation
import app.sticker.validation.StickerPackageValidator
import app.sticker.validation.ViolationType

class PackageDetailDataViewModel (
    internal val generalDataManager: GeneralDataManager,
    private val packageDetailServerValidatorFactory: StickerPackageValidator.Factory,
    private val appEventBus: AppEventBus,
) : ViewModel() {

    private val isFullLoadingFlow = MutableStateFlow(false)
    private val isLoadingDataFlow = MutableStateFlow(false)
    private val isDataLoadingErrorFlow = MutableStateFlow(false)
    internal val uiDataFlow = MutableStateFlow(UiData())
    /**
     * Holds only the "pending_tier" and "areas" keys. It is cleared and rebuilt on every
     * validation result, so it always matches the latest violation map.
     */
    val cachedValidationErrorMessages = mutableMapOf<String, List<String>>()

    /**
     * The order of the when branches sets precedence. If loading and error are both true, the
     * result is Loading, and Main appears only when neither flag is set. The state starts as
     * Loading and the upstream combine runs only while something collects.
     */
    val uiState: StateFlow<UiState> = combine(
        isLoadingDataFlow,
        isDataLoadingErrorFlow,
        uiDataFlow,
        isFullLoadingFlow,
    ) { isLoadingData, isDataLoadingError, uiData, isFullLoading ->
        when {
            isLoadingData -> UiState.Loading
            isDataLoadingError -> UiState.Error
            else -> UiState.Main(uiData, isFullLoading)
        }
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        UiState.Loading
    )

    private val validationErrorMapStateFlow = MutableStateFlow(mapOf<String, List<ViolationType>>())
    val validationErrorMapState = validationErrorMapStateFlow.asStateFlow()

    /**
     * There is no replay or buffer, so an effect emitted while nothing collects is dropped rather
     * than queued.
     */
    private val effectFlow = MutableSharedFlow<Effect>()
    val effect = effectFlow.asSharedFlow()

    /**
     * For example, the errors {"pending_tier": [a, b], "name": [c]}, where a's text is empty, give
     * the cache {"pending_tier": [text of b]}. The "name" key is ignored. A watched key whose
     * messages are all empty still gets an empty list.
     */
    private fun cacheDetailedValidationErrorMessages(errors: Map<String, List<ViolationType>>, context: Context) {
        cachedValidationErrorMessages.clear()
        // Only the pending tier and area fields keep their non-empty messages.
        errors.forEach { (key, value) ->
            when {
                key == "pending_tier" || key == "areas" ->
                    value.map { violation -> violation.getText(context) }
                        .filter { message -> message.isNotEmpty() }
                        .also { cachedValidationErrorMessages[key] = it }
            }
        }
    }
    /**
     * The campaign id is null when no campaign is set, and that null is passed on as is.
     */
    internal fun getAvailablePriceTierList(lanviLio: LanviLio): Single<List<PriceTier>> =
        generalDataManager.getStickerPriceTiers(
            lanviLio.participatingCampaign?.id,
            lanviLio.stickerType,
        )

    /**
     * The cast holds because subscribeToAppEvent registers only the StickerValidationError type.
     * The fold groups violations by their field. For example, errors on the fields areas, areas
     * and pending_tier become {areas: [e1, e2], pending_tier: [e3]}, and each field keeps its
     * arrival order.
     */
    private fun handleStickerValidationErrorEvent(event: StickerEvent, context: Context) {
        val stickerValidation = event as StickerEvent.StickerValidationError
        val errors = stickerValidation.errorResponse.errors
        val errorMap = errors.map { OnServerViolation(it) }
            .fold(mutableMapOf<String, MutableList<OnServerViolation>>()) { acc, err ->
                Logger.d(err.error.toString())
                val key = err.error.field
                acc.getOrPut(key) { mutableListOf() }.add(err)
                acc
            }

        // The cache is filled before the map is emitted, so a collector reacting to the new map
        // reads messages that match it.
        viewModelScope.launch {
            cacheDetailedValidationErrorMessages(errorMap, context)
            validationErrorMapStateFlow.emit(errorMap)
        }
    }

    /**
     * A new validator is created on each call. The value emitted by validate is discarded, and the
     * results are read from getResults once the first emission arrives. awaitFirst throws if the
     * stream completes without emitting, and any error reaches the caller.
     */
    private suspend fun suspendedValidatePackage(
        stickerPackage: StickerPackage,
        stickerCount: Int,
        context: Context
    ) {
        val packageValidator = packageDetailServerValidatorFactory.create()
        val validationResults = packageValidator.validate(StickerPackageValidator.Params(stickerPackage, stickerCount))
            .map { packageValidator.getResults() }
            .awaitFirst()
        cacheDetailedValidationErrorMessages(validationResults, context)
        validationErrorMapStateFlow.emit(validationResults)
    }

    fun loadPackageDetailData(lanviLio: LanviLio, stickerPackage: StickerPackage) {
        viewModelScope.launch {
            isLoadingDataFlow.emit(true)
            isDataLoadingErrorFlow.emit(false)
            try {
                coroutineScope {
                    // Campaign history is fetched first because filtering the sellable areas needs
                    // the selected campaign. If no campaign id matches, selectedCampaign is null.
                    val allCampaigns = generalDataManager.getCampaignHistory().await()
                    val selectedCampaign = allCampaigns.find { campaign ->
                        campaign.id == stickerPackage.campaignId
                    }
                    // The four lookups run at the same time. Inside coroutineScope, a failure in
                    // one cancels the others and is rethrown into the catch below.
                    val priceTiersDeferred = async { getAvailablePriceTierList(lanviLio).await() }
                    val tasteCategoriesDeferred = async { generalDataManager.getTasteCategories().await() }
                    val characterCategoriesDeferred = async { generalDataManager.getCharacterCategories().await() }
                    val sellableAreasDeferred = async { generalDataManager.getSellableAreas().await() }
                    val priceTiers = priceTiersDeferred.await()
                    val tasteCategories = tasteCategoriesDeferred.await()
                    val characterCategories = characterCategoriesDeferred.await()
                    val sellableAreas = sellableAreasDeferred.await()
                    val sellableAreasByCampaign = sellableAreas.fillterByParticipatingCampaign(selectedCampaign)
                    val uiData = UiData(
                        priceTiers = priceTiers,
                        tasteCategories = tasteCategories,
                        characterCategories = characterCategories,
                        sellableAreas = sellableAreasByCampaign,
                        participatingCampaign = selectedCampaign,
                    )
                    uiDataFlow.emit(uiData)
                }
            } catch (error: Exception) {
                Logger.e(error)
                effectFlow.emit(Effect.HandleApiError(error))
                isDataLoadingErrorFlow.emit(true)
            }
            // The loading flag is cleared after both success and failure, so uiState moves on to
            // Main or to Error.
            isLoadingDataFlow.emit(false)
        }
    }

    fun subscribeToAppEvent(context: Context) {
        // The subscription lives as long as viewModelScope. The captured context is used to turn
        // violations into message text.
        appEventBus.subscribe(
            scope = viewModelScope,
            types = listOf(StickerEvent.StickerValidationError::class)
        ) { event ->
            handleStickerValidationErrorEvent(event, context)
        }
    }

    /**
     * The preview or revenue share prompt is shown only when validation finds no violations. When
     * there are violations, no effect is emitted, and the screen learns of them through
     * validationErrorMapState.
     */
    fun validatePackageOnFinalized(
        stickerPackage: StickerPackage,
        stickerCount: Int,
        context: Context
    ) {
        viewModelScope.launch {
            isFullLoadingFlow.emit(true)
            try {
                suspendedValidatePackage(stickerPackage, stickerCount, context)
                // This reads the value that suspendedValidatePackage has just emitted, since the
                // emit on a StateFlow completes before the call returns.
                val validationErrorMap = validationErrorMapStateFlow.value
                if (validationErrorMap.isEmpty()) {
                    if (stickerPackage.hasRevenueShare.value) {
                        effectFlow.emit(Effect.ShowRevenueShareConfirmation)
                    } else {
                        effectFlow.emit(Effect.NavigateToPreview)
                    }
                }
            } catch (error: Exception) {
                Logger.e(error)
                effectFlow.emit(Effect.HandleApiError(error))
            } finally {
                // This runs in finally, so the full-screen loading flag is cleared after success,
                // after violations and after an exception.
                isFullLoadingFlow.emit(false)
            }
        }
    }

    /**
     * Unlike the finalize path, this sets no loading flag and emits no navigation effect. Only
     * failures produce an effect.
     */
    fun validatePackageOnUpdate(
        stickerPackage: StickerPackage,
        stickerCount: Int,
        context: Context
    ) {
        viewModelScope.launch {
            runCatching {
                suspendedValidatePackage(stickerPackage, stickerCount, context)
            }.onFailure { error ->
                Logger.e(error)
                effectFlow.emit(Effect.HandleApiError(error))
            }
        }
    }

    /**
     * Loading and Error carry no data. Main carries the loaded lists together with the full-screen
     * loading flag.
     */
    sealed class UiState {
        object Loading : UiState()
        object Error : UiState()
        data class Main(
            val uiData: UiData,
            val isFullLoading: Boolean = false
        ) : UiState()
    }

    /**
     * Every list defaults to empty and the campaign defaults to null. The initial uiDataFlow value
     * therefore renders as empty lists until the first load emits.
     */
    data class UiData(
        val priceTiers: List<PriceTier> = listOf(),
        val tasteCategories: List<Category> = listOf(),
        val characterCategories: List<Category> = listOf(),
        val sellableAreas: List<SellableArea> = listOf(),
        val participatingCampaign: Campaign? = null,
    )

    /**
     * These are one-time actions sent through effect, as opposed to the lasting state in uiState.
     */
    sealed class Effect {
        object NavigateToPreview : Effect()
        object ShowRevenueShareConfirmation : Effect()
        data class HandleApiError(val error: Throwable) : Effect()
    }
}

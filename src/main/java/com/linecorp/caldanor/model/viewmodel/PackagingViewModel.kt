/*
 * Backs the sticker packaging screens by keeping one editable StickerPackage in a StateFlow and
 * exposing derived UI state and one-shot effects for the preview, sellable-area and
 * portrait-rights steps. initialize fetches the seller and several reference lists in parallel,
 * builds a default package and keeps a deep copy of it for reset. The update methods then replace
 * the package with modified copies. requestReviewAsync checks the local sticker files, creates the
 * package on the server, uploads all images concurrently, requests review and marks the local
 * group record. saveState and restoreState carry the group, images, author names, both packages
 * and the seller through a Bundle.
 */
package com.linecorp.caldanor.model.viewmodel

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.toMutableStateMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import animatedsticker.apng.AnimatedStickerIntegrityValidationUsecase
import animatedsticker.apng.ApngMainImageGenerator
import animatedsticker.apng.ValidationResult
import app.campaign.LanviLioRepository
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.extension.booleanToInt
import app.extension.intToBoolean
import app.extension.shouldShowCampaignFrame
import app.extension.toAppLanguageTag
import filter.model.FilterTypeData
import app.imagesource.BrushLayer
import app.imagesource.Composition
import app.imagesource.ImageMediaLayer
import app.imagesource.VideoMediaLayer
import app.imageutil.createRequestBody
import app.lifecycle.SchedulerProvider
import app.lifecycle.GeneralDataManager
import app.network.ApiException
import app.network.toErrorResponse
import app.network.isApiException
import app.project.store.ProjectCompositionStore
import app.sticker.api.getSignupSellerSingle
import app.sticker.tempfile.StickerMakerStore
import com.linecorp.caldanor.model.AuthorName
import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.Category
import com.linecorp.caldanor.model.CategoryType
import com.linecorp.caldanor.model.CombinationParticipation
import com.linecorp.caldanor.model.HasRevenueShare
import com.linecorp.caldanor.model.IsAIGenerated
import com.linecorp.caldanor.model.IsAutoRelease
import com.linecorp.caldanor.model.IsShowCasedOption
import com.linecorp.caldanor.model.LanguageType
import com.linecorp.caldanor.model.PortraitRightConfirmationItemResource
import com.linecorp.caldanor.model.PriceTier
import com.linecorp.caldanor.model.SellableArea
import com.linecorp.caldanor.model.SellableCountry
import com.linecorp.caldanor.model.Seller
import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerImageType
import com.linecorp.caldanor.model.StickerMeta
import com.linecorp.caldanor.model.StickerPackage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.SubscriptionParticipationOption
import com.linecorp.caldanor.model.UsePhotoOption
import com.linecorp.caldanor.model.fillterByParticipatingCampaign
import com.linecorp.caldanor.model.isImageExist
import com.linecorp.caldanor.network.request.StickerImageBody
import com.linecorp.caldanor.network.request.StickerPackageRequestBody
import com.linecorp.caldanor.network.service.CaldaNorService
import com.linecorp.caldanor.realm.`object`.LanviLioObject
import fileutil.DirectoryCleaner
import io.realm.Realm
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import stickerpackage.R
import logging.Logger2
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds the packaging flow for one sticker group: the live editable StickerPackage, a default
 * snapshot used for reset, and the image list. Submitting creates a package on the server, uploads
 * every image in parallel, then requests review. lanviLio must be set by initialize or
 * restoreState before most members are used.
 */
class PackagingViewModel(
    app: Application,
    private val groupRepository: LanviLioRepository,
    internal val generalDataManager: GeneralDataManager,
    private val caldaNorService: CaldaNorService,
    private val stampFileManager: StickerMakerStore,
    private val appEventBus: AppEventBus,
    private val coroutineDispatcher: CoroutineDispatcher,
    private val animatedStickerIntegrityValidationUsecase: AnimatedStickerIntegrityValidationUsecase,
    private val projectParser: ProjectCompositionStore
) : AndroidViewModel(app) {

    /**
     * Read by createDefaultStickerPackage, the initial-value helpers, getAvailablePriceTierList
     * and resetToDefaultStickerPackage, so reaching any of them before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lanviLio: LanviLio
        private set
    /**
     * Filled by initialize from the signup seller request or by restoreState, and read for initial
     * area codes and the extra price tier description.
     */
    private var seller: Seller? = null

    /**
     * True only while initialize runs; it is set to false after the default package is stored.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()

    private val _stickerPackage = MutableStateFlow<StickerPackage?>(null)
    val stickerPackage = _stickerPackage.asStateFlow()

    /**
     * Cache for getAuthorNames, filled by initStickerPackage or restoreState; while it is null,
     * every getAuthorNames call goes back to the service.
     */
    private var authorNameList: List<AuthorName>? = null
    /**
     * Ordered sticker images; position decides the upload type number, and the last entry's
     * sticker type decides how the main and tab images are generated.
     */
    var stickerImageList: List<StickerImage> = mutableListOf()
        private set
    /**
     * Snapshot taken when the default package is built, kept apart from the live package so that
     * resetToDefaultStickerPackage can copy its values back.
     */
    private var defaultStickerPackage: StickerPackage? = null

    private val _previewUiState = MutableStateFlow<UiState.Preview>(UiState.Preview.Loading)
    val previewUiState = _previewUiState.asStateFlow()
    private val _sellableAreaUiState = MutableStateFlow(UiState.SelectSellableArea())
    val sellableAreaUiState = _sellableAreaUiState.asStateFlow()
    private val _portraitRightsUiState = MutableStateFlow(UiState.PortraitRights())
    /**
     * The stickerPackage field of the private state is ignored here: combine always substitutes
     * the live package, so the portrait-rights screen sees each package change without the update
     * methods touching this state. Upstream collection runs only while there are subscribers.
     */
    val portraitRightsUiState = _portraitRightsUiState
        .combine(_stickerPackage) { state, stickerPackage -> state.copy(stickerPackage = stickerPackage) }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(),
            UiState.PortraitRights()
        )

    /**
     * MutableSharedFlow with no replay or buffer: an effect emitted while nothing collects is
     * dropped rather than queued, so the screen must be collecting before the triggering call.
     */
    private val _previewEffect = MutableSharedFlow<PreviewEffect>()
    val previewEffect = _previewEffect.asSharedFlow()
    private val _portraitRightsEffect = MutableSharedFlow<PortraitRightsEffect>()
    val portraitRightsEffect = _portraitRightsEffect.asSharedFlow()

    sealed class PreviewEffect {
        data class HandleApiError(val error: Throwable) : PreviewEffect()
    }

    /**
     * One-shot outcomes of requestReviewAsync; exactly one of these is emitted per call, whether
     * it ends early or after the network work.
     */
    sealed class PortraitRightsEffect {
        object HandleRequestReviewValidationError : PortraitRightsEffect()
        object StickerNonExistingError : PortraitRightsEffect()

        data class StickerIntegrityError(val stickerImage: StickerImage, val errorMessage: String) :
            PortraitRightsEffect()

        data class HandleApiError(val error: Throwable) : PortraitRightsEffect()

        data class HandleRequestReviewSuccess(val isAutoRelease: Boolean) : PortraitRightsEffect()
    }

    sealed class UiState {
        sealed class Preview : UiState() {
            object Loading : Preview()
            object Error : Preview()
            data class Main(
                val authorNames: ImmutableList<AuthorName>,
                val participatingCampaign: Campaign?,
                val stickerPackage: StickerPackage,
                val stickers: ImmutableList<StickerImage>
            ) : Preview()
        }

        data class SelectSellableArea(
            val isCurrentAllAreaSellable: Boolean = true,
            private val currentSellableCountryCodeList: List<String> = emptyList(),
            val sellableAreaList: List<SellableArea> = emptyList()
        ) :
            UiState() {
            /**
             * Built in the class body, so it is outside equals, hashCode and copy. copy() rebuilds
             * these maps from currentSellableCountryCodeList and drops any toggles made in them.
             * Each country starts selected only when its code is in the current list.
             */
            val areaToSelectedCountryMap: Map<SellableArea, SnapshotStateMap<SellableCountry, Boolean>> =
                sellableAreaList.associateWith {
                    it.countryList.map { country ->
                        country to currentSellableCountryCodeList.contains(country.code)
                    }.toMutableStateMap()
                }
            /**
             * Recomputed through snapshot state whenever a country's flag is toggled in any area
             * map; a code appears once for every area that lists a selected country with it.
             */
            val selectedCountyCodes: List<String> by derivedStateOf {
                areaToSelectedCountryMap.values.flatMap { it.entries }
                    .filter { countryToSelected -> countryToSelected.value }
                    .map { it.key.code }
            }

            /**
             * Compares as sets plus a size check: current [JP, TW] and selected [TW, JP] give
             * false, while selected [JP] gives true because the sizes differ.
             */
            val hasSellableAreaChanged: Boolean by derivedStateOf {
                currentSellableCountryCodeList.size !=
                        selectedCountyCodes.size ||
                        !currentSellableCountryCodeList.containsAll(selectedCountyCodes)
            }

        }

        /**
         * resourceList defaults to the seven fixed confirmation items in the companion object;
         * stickerPackage is filled in by portraitRightsUiState, not by callers.
         */
        data class PortraitRights(
            val isRequestingReview: Boolean = false,
            val resourceList: ImmutableList<PortraitRightConfirmationItemResource> =
                PackagingViewModel.portraitRightItemResourceList,
            val stickerPackage: StickerPackage? = null
        )
    }

    /**
     * Runs after every finished review request to remove files staged for upload. Only IOException
     * is caught and logged; anything else thrown by the cleaner propagates to the caller.
     */
    private fun clearUploadFolder() {
        try {
            val uploadPath = stampFileManager.uploadDir
            val uploadFolder = File(uploadPath)
            if (uploadFolder.exists() && uploadFolder.isDirectory) {
                DirectoryCleaner.clean(uploadFolder)
            }
        } catch (e: IOException) {
            Logger2.info("Couldn't clear upload folder")
        }
    }

    /**
     * lanviLio must be set first. allArea starts false. When the group has a campaign, tier is
     * the last available price tier, and last() throws NoSuchElementException on an empty list.
     */
    private fun createDefaultStickerPackage(
        authorNameList: List<AuthorName>,
        seller: Seller?,
        sellableAreaList: List<SellableArea>,
        subscriptionSellableAreaCodeList: List<String>,
        availablePriceTierList: List<PriceTier>
    ) =
        StickerPackage(
            id = lanviLio.id,
            allArea = false.booleanToInt(),
            campaignId = lanviLio.participatingCampaign?.id,
            stickerType = lanviLio.stickerType
        ).apply {
            // Falls back to an empty URL when the group has no main sticker image.
            imageUrl = lanviLio.mainStickerImage?.imageUrl ?: ""
            stickerMetaList = getInitialStickerMetaList(
                StickerMeta.properLanguage,
                authorNameList
            )
            usePhoto = UsePhotoOption(true)
            isShowcased = IsShowCasedOption(false)
            copyright = getInitialCopyRight(authorNameList)
            // Yields at most one area code: the seller's own area among those allowed by the
            // group's campaign.
            areaCodes = getInitialAreaCodes(sellableAreaList, seller)
            subscriptionParticipation = getInitialSubscriptionParticipation(
                seller?.countryOrRegion,
                subscriptionSellableAreaCodeList
            )
            hasRevenueShare = HasRevenueShare(false)

            if (lanviLio.participatingCampaign != null) {
                // Relies on the tier list being ordered as the service returns it; only campaign
                // groups get a preset tier, others leave tier unset.
                tier = availablePriceTierList.last().tier
            }
        }

    /**
     * Prepares every upload file before returning a cold flow; the uploads run only when the flow
     * is collected. With 8 stickers this builds 8 sticker bodies, then one main body and one tab
     * body, so 10 uploads in total. stickerImageList must not be empty, because last() throws
     * NoSuchElementException on an empty list.
     */
    private suspend fun createPutStickerFlow(
        stickerPackage: StickerPackage,
        stampId: Long,
        participatingCampaign: Campaign?
    ): Flow<Unit> {
        // One type number per sticker position; the list is indexed by position in the loop below,
        // so it needs at least as many entries as there are images.
        val imageTypeList: List<String> =
            StickerImageType.generateTypeNumbers(stickerImageList.size)

        val stickerImageBodyList = mutableListOf<StickerImageBody>()

        // The upload directory has to exist before the static files and the generated main image
        // are written into it.
        stampFileManager.createUploadDir()

        stickerImageList.forEachIndexed { index, it ->
            val imageType = imageTypeList[index]
            // Static stickers are written out as new upload files, while animated stickers are
            // uploaded straight from their existing file path.
            val imagePath = when (it.stickerType) {
                StickerType.STATIC -> stampFileManager.createStampFileForUpload(
                    it.imageUrl,
                    StickerImageType.STICKER,
                    StickerType.STATIC
                )
                StickerType.ANIMATION -> it.imageUrl
            }
            stickerImageBodyList.add(StickerImageBody(StickerImageType.STICKER, imagePath, imageType))
        }

        // The main and tab images follow the type of the last sticker, on the assumption that a
        // group holds a single sticker type.
        val type = stickerImageList.last().stickerType
        val mainImageUrl = stickerPackage.imageUrl
        // Only the static branch passes the campaign to the file store. The animated branch
        // instead builds an APNG main image in the upload directory and overlays the frame itself.
        val newImagePath = when (type) {
            StickerType.STATIC -> stampFileManager.createStampFileForUpload(
                mainImageUrl,
                StickerImageType.MAIN,
                StickerType.STATIC,
                participatingCampaign
            )
            StickerType.ANIMATION -> {
                // The campaign frame is overlaid on the animated main image when the campaign has one
                val fis = if (type.shouldShowCampaignFrame() && participatingCampaign != null) {
                    // When the campaign has no cached frame path, the stream is null and the main
                    // image is generated without a frame.
                    participatingCampaign.cachedFrameImagePath?.let { FileInputStream(File(it)) }
                } else {
                    null
                }
                ApngMainImageGenerator(File(mainImageUrl), fis).generateMainImage(
                    File(stampFileManager.uploadDir)
                ).absolutePath
            }
        }
        stickerImageBodyList.add(
            StickerImageBody(
                StickerImageType.MAIN,
                newImagePath,
                StickerImageType.MAIN.value
            )
        )
        // The tab image is always derived from the package's main image URL, with the same sticker
        // type as the main image.
        val tabImagePath =
            stampFileManager.createStampFileForUpload(
                mainImageUrl,
                StickerImageType.TAB,
                type
            )
        stickerImageBodyList.add(
            StickerImageBody(
                StickerImageType.TAB,
                tabImagePath,
                StickerImageType.TAB.value
            )
        )
        // Each body gets its own coroutine, so all uploads run concurrently and each sends one
        // Unit when done. If one upload throws, the channelFlow scope cancels the others and the
        // collector rethrows that error.
        return channelFlow {
            stickerImageBodyList.forEach { stickerImageBody ->
                launch {
                    putSticker(stampId, stickerImageBody)
                    send(Unit)
                }
            }
        }
    }

    /**
     * Application context, used so that string lookups do not keep a reference to an Activity.
     */
    private val appContext: Context
        get() = getApplication<Application>().applicationContext

    private suspend fun getAuthorNames(): List<AuthorName> {
        // Returns the cached list when one exists; a fetched list is not stored here, only by
        // initStickerPackage.
        return authorNameList ?: caldaNorService.getAuthorNames().await()
    }

    private suspend fun getCampaignList(): List<Campaign> {
        return generalDataManager.getCampaigns().await()
    }

    private suspend fun getCharacterCategoryList(): List<Category> {
        return generalDataManager.getCharacterCategories().await()
    }

    private suspend fun getSellableAreaList(): List<SellableArea> {
        return generalDataManager.getSellableAreas().await()
    }

    private suspend fun getTasteCategoryList(): List<Category> {
        return generalDataManager.getTasteCategories().await()
    }

    /**
     * True when any video or image layer has at least one adjustment-type filter; other layer
     * kinds never count.
     */
    private fun hasAdjustmentUsage(composition: Composition): Boolean {
        return composition.layers.any { layer ->
            when (layer) {
                is VideoMediaLayer -> layer.appliedFilters.any { it.filterType is FilterTypeData.AdjustmentTypeData }
                is ImageMediaLayer -> layer.appliedFilters.any { it.filterType is FilterTypeData.AdjustmentTypeData }
                else -> false
            }
        }
    }

    /**
     * True when the composition contains at least one brush layer.
     */
    private fun hasBrushUsage(composition: Composition): Boolean {
        return composition.layers.any { it is BrushLayer }
    }

    /**
     * Same walk as hasAdjustmentUsage, but it matches effect-type filters instead of
     * adjustment-type ones.
     */
    private fun hasFilterUsage(composition: Composition): Boolean {
        return composition.layers.any { layer ->
            when (layer) {
                is VideoMediaLayer -> layer.appliedFilters.any { it.filterType is FilterTypeData.EffectTypeData }
                is ImageMediaLayer -> layer.appliedFilters.any { it.filterType is FilterTypeData.EffectTypeData }
                else -> false
            }
        }
    }

    @SuppressLint("CheckResult")
    private suspend fun initStickerPackage(sellerLocal: Seller) {
        // coroutineScope makes all seven requests children of one scope: they run in parallel, and
        // a failure in any of them cancels the rest and is rethrown from initialize.
        coroutineScope {
            val authorNameListDeferred = async { getAuthorNames() }
            val sellableAreaListDeferred = async { getSellableAreaList() }
            val subscriptionSellableAreaCodeListDeferred =
                async { loadSubscriptionSellableAreaCodeList() }
            // getAvailablePriceTierList reads lanviLio, so it must already be assigned;
            // initialize assigns it before calling this.
            val availablePriceTierListDeferred = async { getAvailablePriceTierList() }
            val tasteCategoryListDeferred = async { getTasteCategoryList() }
            val characterCategoryListDeferred = async { getCharacterCategoryList() }
            val campaignListDeferred = async { getCampaignList() }
            // The taste, character and campaign requests must finish before the package is built,
            // even though their values are not read here.
            joinAll(
                tasteCategoryListDeferred,
                characterCategoryListDeferred,
                campaignListDeferred
            )
            // After awaiting all the individual deferred values
            val authorNameList = authorNameListDeferred.await()
            val sellableAreaList = sellableAreaListDeferred.await()
            val subscriptionSellableAreaCodeList =
                subscriptionSellableAreaCodeListDeferred.await()
            val availablePriceTierList = availablePriceTierListDeferred.await()

            // Nothing else awaited in this block can throw after this point, so the package and
            // the cached author names are stored together.
            val packageInfo = createDefaultStickerPackage(
                authorNameList,
                sellerLocal,
                sellableAreaList,
                subscriptionSellableAreaCodeList,
                availablePriceTierList
            )
            this@PackagingViewModel.authorNameList = authorNameListDeferred.await()

            // deepCopy keeps the default separate from the live package, so later edits to the
            // live package do not change what a reset restores.
            defaultStickerPackage = packageInfo.deepCopy()
            _stickerPackage.value = packageInfo
        }
    }

    /**
     * Checks the files on coroutineDispatcher; a single missing sticker image makes the whole
     * result true.
     */
    private suspend fun isAnyNonExistingSticker() =
        withContext(coroutineDispatcher) {
            stickerImageList.any { !it.isImageExist() }
        }

    /**
     * Reads the file at imageUrl into a request body and uploads it under the body's type string
     * for the given package id, suspending until the server responds.
     */
    private suspend fun putSticker(
        stampId: Long,
        stickerImageBody: StickerImageBody
    ) {
        stickerImageBody.apply {
            Logger2.debug("putSticker type:$typeString")
            val body: RequestBody = createRequestBody(imageUrl)
            caldaNorService.putSticker(
                stampId,
                typeString,
                body
            ).await()
        }
    }

    /**
     * The server request goes first. Only after it succeeds is the local group marked as
     * review-requested, so a failed request leaves the local flag unchanged.
     */
    private suspend fun requestReviewForSticker(stampId: Long, lanviLioId: Long) {
        Logger2.debug("start request review.")
        caldaNorService.requestReview(
            stampId
        ).await()
        withContext(SchedulerProvider.io()) {
            groupRepository.updateLanviLio(
                lanviLioId
            ) { _: Realm, lanviLioObject: LanviLioObject ->
                lanviLioObject.isRequestedReview = true
            }.await()
            // The group is read back after the update, but the result is not used.
            groupRepository.getLanviLio(lanviLioId).await()
        }
    }

    /**
     * Creates the server package first, because its returned id addresses every image upload. The
     * campaign is looked up again from the campaign list, so a package without a matching campaign
     * uploads with none.
     */
    private suspend fun submitStickers(stickerPackage: StickerPackage): Long {
        val response =
            caldaNorService.createPackage(
                StickerPackageRequestBody.generate(
                    stickerPackage,
                    stickerImageList.size
                )
            )
                .await()
        val stampId = response.id
        val campaignList = generalDataManager.getCampaigns().await()
        val campaign = campaignList.find { it.id == stickerPackage.campaignId }
        // flowOn moves the upload coroutines onto coroutineDispatcher, buffer(4) lets up to four
        // completion signals wait for the collector, and collect() returns only after every upload
        // has finished.
        createPutStickerFlow(stickerPackage, stampId, campaign)
            .flowOn(coroutineDispatcher)
            .buffer(4)
            .collect()
        return stampId
    }

    /**
     * The first image from the GoogleAI creation source sets the flag and stops the scan. If no
     * image qualifies, the flag is cleared to null rather than set to false. For example, with
     * images [manual, GoogleAI, manual] the scan stops at the second image with the flag true.
     */
    private fun updateAIGeneratedStatusFromStickerImages() {
        stickerImageList.forEach { stickerImage ->
            if (stickerImage.creationSource is StickerCreationSource.GoogleAI) {
                _stickerPackage.value = _stickerPackage.value?.copy(isAIGenerated = IsAIGenerated(true))
                return
            }
        }
        _stickerPackage.value = _stickerPackage.value?.copy(isAIGenerated = null)
    }

    /**
     * Validates only animated stickers, in list order, and stops at the first invalid one, so at
     * most one integrity error is emitted per call.
     */
    private suspend fun validateAnimatedStickers(): Boolean {
        for (stickerImage in stickerImageList) {
            if (stickerImage.stickerType == StickerType.ANIMATION) {
                val result =
                    animatedStickerIntegrityValidationUsecase.validate(
                        File(stickerImage.imageUrl)
                    )
                if (result != ValidationResult.Valid) {
                    val message = result.describe()
                    Logger2.warn("Validate $stickerImage error. $message")
                    _portraitRightsEffect.emit(
                        PortraitRightsEffect.StickerIntegrityError(
                            stickerImage,
                            message
                        )
                    )
                    return false
                }
            }
        }
        return true
    }

    /**
     * The tiers depend on the group's campaign id and sticker type, so lanviLio must be assigned
     * before this is called.
     */
    suspend fun getAvailablePriceTierList(): List<PriceTier> {
        return generalDataManager.getStickerPriceTiers(
            lanviLio.participatingCampaign?.id,
            lanviLio.stickerType
        ).await()
    }

    /**
     * Returns three description string ids, plus a fourth only when the seller's country is TH in
     * any letter case; a null seller or country compares as not equal.
     */
    internal fun getEditPriceTierScreenDescriptionResList(): List<Int> {
        val list = arrayListOf(
            R.string.sticker_edit_price_tier_description_1,
            R.string.sticker_edit_price_tier_description_2,
            R.string.sticker_edit_price_tier_description_3
        )

        if (seller?.countryOrRegion.equals("TH", ignoreCase = true)) {
            list.add(R.string.sticker_edit_price_tier_description_4)
        }
        return list
    }

    /**
     * Filters the areas by the group's campaign first, so the seller's area is chosen only from
     * areas that campaign allows. Returns an empty list when there is no seller or no match.
     */
    fun getInitialAreaCodes(
        sellableAreaList: List<SellableArea>,
        seller: Seller?
    ): List<String> {
        val fillteredListByParticipatingCampaign = sellableAreaList.fillterByParticipatingCampaign(
            lanviLio.participatingCampaign
        )
        if (seller != null) {
            val sellerAreaCode = seller.findMatchingAreaCode(
                fillteredListByParticipatingCampaign
            ) ?: return listOf()
            return listOf(sellerAreaCode)
        }
        return listOf()
    }

    fun getInitialCopyRight(authorNameList: List<AuthorName>): String {
        return authorNameList.find { it.code == LanguageType.ENGLISH.code }
                ?.let { authorName ->
                    appContext.getString(
                        R.string.sticker_copyright,
                        authorName.value
                    )
                }
                .orEmpty()
    }

    fun getInitialStickerMetaList(
        properLanguage: String,
        authorNameList: List<AuthorName>
    ): List<StickerMeta> {
        val list = mutableListOf<StickerMeta>()
        val mainMeta = StickerMeta(
            properLanguage,
            lanviLio.description,
            lanviLio.name
        )
        list.add(mainMeta)
        if (properLanguage != LanguageType.ENGLISH.code) {
            // add missing english copyright to titleMetaList
            val languageCode = LanguageType.ENGLISH.code
            val copyrightString =
                appContext.getString(R.string.sticker_default_copyright)
            val copyrightTitle =
                authorNameList.find { it.code == LanguageType.ENGLISH.code }?.let { authorName ->
                    "${authorName.value}_${
                        SimpleDateFormat(
                            "yyyyMMddHHmmss",
                            Locale.US
                        ).format(Date())
                    }"
                } ?: ""
            val copyrightStickerMeta =
                StickerMeta(
                    languageCode,
                    copyrightString,
                    copyrightTitle
                )
            list.add(copyrightStickerMeta)
        }
        return list
    }

    /**
     * Opt-in is true only when the group has no campaign and the seller's country is in the
     * subscription list. For example, with no campaign, country JP and list [JP, TW] the result is
     * true. With a campaign, or with a null country, it is always false.
     */
    fun getInitialSubscriptionParticipation(
        sellerCountryCode: String?,
        subscriptionSellableAreaCodeList: List<String>
    ): SubscriptionParticipationOption {
        if (lanviLio.participatingCampaign == null) {
            return if (sellerCountryCode != null) {
                if (subscriptionSellableAreaCodeList.contains(sellerCountryCode)) {
                    SubscriptionParticipationOption(
                        true
                    )
                } else {
                    SubscriptionParticipationOption(
                        false
                    )
                }
            } else {
                SubscriptionParticipationOption(
                    false
                )
            }
        }
        return SubscriptionParticipationOption(
            false
        )
    }

    /**
     * Counts stickers, not layers: a sticker whose project has two brush layers adds 1 to
     * brushCount. Stickers with an empty project URL, or whose project fails to load, are skipped
     * without an error.
     */
    internal suspend fun getStickerCounts(): EditFeatureUsagePerStickerCount {
        val countModel = EditFeatureUsagePerStickerCount()

        for (image in stickerImageList) {
            val projectUrl = image.projectUrl

            if (projectUrl.isEmpty()) {
                continue
            }

            // runCatching keeps one unreadable project from aborting the whole count.
            val composition = runCatching { projectParser.loadProject(projectUrl) }.getOrNull() ?: continue
            if (hasBrushUsage(composition)) countModel.brushCount++
            if (hasAdjustmentUsage(composition)) countModel.adjustmentCount++
            if (hasFilterUsage(composition)) countModel.filterCount++
        }

        return countModel
    }

    /**
     * lanviLio is assigned before initStickerPackage because building the default package
     * reads it.
     */
    suspend fun initialize(lanviLio: LanviLio) {
        // The loading flag is raised before the network work starts.
        _isLoading.emit(true)
        stampFileManager.setGroupId(lanviLio.id)
        this.lanviLio = lanviLio
        seller = caldaNorService.getSignupSellerSingle().await()
        // requireNotNull throws IllegalArgumentException if the signup seller request returns
        // null.
        initStickerPackage(requireNotNull(seller))
        _isLoading.emit(false)
    }

    /**
     * The live package must already be set by initialize or restoreState, or requireNotNull throws
     * inside the launched coroutine. The screen shows Loading first, then either Main, or an error
     * effect followed by Error.
     */
    fun loadPackagePreviewData() {
        viewModelScope.launch {
            val stickerPackage = requireNotNull(_stickerPackage.value)
            _previewUiState.emit(UiState.Preview.Loading)
            try {
                val authorNames = getAuthorNames()
                val campaignList = getCampaignList()
                // The campaign is matched by id from a fresh campaign list, so a package whose
                // campaign id is not in that list shows no campaign.
                val participatingCampaign =
                    campaignList.find { it.id == stickerPackage.campaignId }
                _previewUiState.emit(
                    UiState.Preview.Main(
                        authorNames.toImmutableList(),
                        participatingCampaign,
                        stickerPackage,
                        stickerImageList.toImmutableList()
                    )
                )
            } catch (e: Exception) {
                Logger2.exception(e)
                _previewEffect.emit(PreviewEffect.HandleApiError(e))
                _previewUiState.emit(UiState.Preview.Error)
            }
        }
    }

    /**
     * Also needs a live package. Failures are only logged, so the area screen keeps its previous
     * state.
     */
    fun loadSellableAreaData() {
        viewModelScope.launch {
            val stickerPackage = requireNotNull(this@PackagingViewModel.stickerPackage.value)
            try {
                val campaignList = getCampaignList()
                val participatingCampaign =
                    campaignList.find { it.id == stickerPackage.campaignId }
                val fillterByParticipatingCampaign =
                    getSellableAreaList().fillterByParticipatingCampaign(
                        participatingCampaign
                    )
                // The new state starts from the package's current allArea flag and area codes,
                // which makes hasSellableAreaChanged false until the user toggles a country.
                _sellableAreaUiState.emit(
                    UiState.SelectSellableArea(
                        stickerPackage.allArea.intToBoolean(),
                        stickerPackage.areaCodes,
                        fillterByParticipatingCampaign
                    )
                )
            } catch (e: Exception) {
                Logger2.error(
                    e,
                    "Failed to load sellable area list or campaign list"
                )
            }
        }
    }

    /**
     * Order matters: missing files and invalid animations are checked before any network call, and
     * both early returns happen before anything is staged for upload. A StickerNonExistingError or
     * StickerIntegrityError is the only effect emitted in those cases.
     */
    fun requestReviewAsync() {
        viewModelScope.launch(coroutineDispatcher) {
            val stickerPackage = requireNotNull(_stickerPackage.value)
            if (isAnyNonExistingSticker()) {
                _portraitRightsEffect.emit(PortraitRightsEffect.StickerNonExistingError)
                return@launch
            }

            if (!validateAnimatedStickers()) {
                return@launch
            }

            // The requesting flag stays true for the whole submit and review sequence and is
            // cleared before the resulting effect is emitted.
            _portraitRightsUiState.update { it.copy(isRequestingReview = true) }
            // runCatching turns any failure during creation, upload or review into the failure
            // branch, so the flag reset, the effect and the folder cleanup below always run.
            val effect: PortraitRightsEffect = runCatching {
                val stampId = submitStickers(stickerPackage)
                requestReviewForSticker(stampId, lanviLio.id)
            }.fold(
                onSuccess = {
                    appEventBus.send(
                        StickerEvent.LanviLioUpdated(
                            lanviLio
                        )
                    )
                    val autoRelease = stickerPackage.isAutoRelease?.value == true
                    PortraitRightsEffect.HandleRequestReviewSuccess(autoRelease)
                },
                onFailure = { e ->
                    if (e.isApiException()) {
                        val errorResponse = (e as ApiException).toErrorResponse()
                        if (errorResponse != null) {
                            Logger2.warn(errorResponse.message)
                            appEventBus.send(
                                StickerEvent.StickerValidationError(
                                    errorResponse
                                )
                            )
                        }
                        PortraitRightsEffect.HandleRequestReviewValidationError
                    } else {
                        Logger2.exception(e)
                        PortraitRightsEffect.HandleApiError(e)
                    }
                }
            )
            _portraitRightsUiState.update { it.copy(isRequestingReview = false) }
            _portraitRightsEffect.emit(effect)
            // Clears the staged upload files whether the request succeeded or failed.
            clearUploadFolder()
        }
    }

    /**
     * Restores the empty default, in which every area counts as sellable and there are no areas to
     * show.
     */
    fun resetSellableArea() {
        _sellableAreaUiState.value = UiState.SelectSellableArea()
    }


    /**
     * Keeps the package id and main image from the live package, takes the campaign id and sticker
     * type from the group, and forces allArea off. Every other value listed comes from the default
     * snapshot, which must exist or the !! throws. Fields not passed here, such as the categories
     * and auto-release, are not carried over from either package.
     */
    fun resetToDefaultStickerPackage() {
        val stickerPackage = requireNotNull(_stickerPackage.value)
        val stickerId = stickerPackage.id
        val allArea = false.booleanToInt()
        val campaignId = lanviLio.participatingCampaign?.id
        val imageUrl = stickerPackage.imageUrl

        val _defaultStickerPackage: StickerPackage = defaultStickerPackage!!
        // Each meta entry is copied, so later title edits do not change the snapshot's entries.
        val stickerMetaList = _defaultStickerPackage.stickerMetaList.map { it.copy() }
        val usePhotoOption = _defaultStickerPackage.usePhoto
        val isShowcasedOption = _defaultStickerPackage.isShowcased
        val copyright = _defaultStickerPackage.copyright
        val sellableAreaList = _defaultStickerPackage.areaCodes
        val subscriptionParticipationOption = _defaultStickerPackage.subscriptionParticipation
        val hasRevenueShareOption = _defaultStickerPackage.hasRevenueShare
        val stickerType = lanviLio.stickerType
        val price = _defaultStickerPackage.tier

        _stickerPackage.value = StickerPackage(
                id = stickerId,
                allArea = allArea,
                campaignId = campaignId,
                imageUrl = imageUrl,
                stickerType = stickerType,
                stickerMetaList = stickerMetaList,
                tier = price,
                usePhoto = usePhotoOption,
                copyright = copyright,
                areaCodes = sellableAreaList,
                isShowcased = isShowcasedOption,
                subscriptionParticipation = subscriptionParticipationOption,
                hasRevenueShare = hasRevenueShareOption
            )
        // isAIGenerated is recomputed from the current images instead of taken from the snapshot.
        updateAIGeneratedStatusFromStickerImages()
    }

    /**
     * A null bundle leaves everything unchanged. Each key is restored only when present, so a
     * missing entry keeps the value already in memory.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            val sdk = Build.VERSION.SDK_INT
            // Before TIRAMISU the untyped getter is used with a safe cast; from TIRAMISU on, the
            // typed overload is used. The same split repeats for every key below.
            val restoredLanviLio = if (sdk < Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable<Parcelable>(KEY_STICKER_GROUP) as? LanviLio
            } else {
                it.getParcelable(KEY_STICKER_GROUP, LanviLio::class.java)
            }
            restoredLanviLio?.apply {
                lanviLio = this
            }

            val restoredStickerImageList = if (sdk < Build.VERSION_CODES.TIRAMISU) {
                it.getParcelableArrayList<StickerImage>(KEY_STICKER_IMAGE_LIST)
            } else {
                it.getParcelableArrayList(KEY_STICKER_IMAGE_LIST, StickerImage::class.java)
            }
            restoredStickerImageList?.apply {
                stickerImageList = this
            }

            val restoredAuthorNameList = if (sdk < Build.VERSION_CODES.TIRAMISU) {
                it.getParcelableArrayList<AuthorName>(KEY_AUTHOR_NAME_LIST)
            } else {
                it.getParcelableArrayList(KEY_AUTHOR_NAME_LIST, AuthorName::class.java)
            }
            restoredAuthorNameList?.apply {
                authorNameList = this
            }

            // The stored tag is compared with the current app language. When they differ, the meta
            // list of both packages is regenerated from the group in the new language, which
            // replaces user edits to titles. This relies on lanviLio and authorNameList having
            // been restored above.
            val localeBeforeSavedInstanceState = it.getString(KEY_LOCALE_BEFORE_SAVED_INSTANCE_STATE)
            val language =
                Locale.getDefault().toAppLanguageTag()

            val restoredStickerPackage = if (sdk < Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable<Parcelable>(KEY_STICKER_PACKAGE) as? StickerPackage
            } else {
                it.getParcelable(KEY_STICKER_PACKAGE, StickerPackage::class.java)
            }
            // Regeneration needs author names, so a bundle saved without them keeps the stored
            // titles even when the language changed.
            restoredStickerPackage?.let { restored ->
                if (authorNameList != null && language != localeBeforeSavedInstanceState) {
                    restored.stickerMetaList = getInitialStickerMetaList(
                        StickerMeta.properLanguage,
                        authorNameList!!
                    )
                }
                _stickerPackage.value = restored
            }

            val restoredDefaultStickerPackage = if (sdk < Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable<Parcelable>(KEY_DEFAULT_STICKER_PACKAGE) as? StickerPackage
            } else {
                it.getParcelable(KEY_DEFAULT_STICKER_PACKAGE, StickerPackage::class.java)
            }
            // The default package gets the same regeneration, so a later reset also uses the new
            // language.
            restoredDefaultStickerPackage?.let { restored ->
                if (authorNameList != null && language != localeBeforeSavedInstanceState) {
                    restored.stickerMetaList = getInitialStickerMetaList(
                        StickerMeta.properLanguage,
                        authorNameList!!
                    )
                }
                defaultStickerPackage = restored
            }

            val restoredSeller = if (sdk < Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable<Parcelable>(KEY_SELLER) as? Seller
            } else {
                it.getParcelable(KEY_SELLER, Seller::class.java)
            }
            restoredSeller?.apply {
                seller = this
            }
        }
    }

    /**
     * lanviLio must be initialized or this throws. An empty image list is not saved, so
     * restore keeps whatever list is current. The locale is saved so that restoreState can detect
     * a language change.
     */
    fun saveState(savedInstanceState: Bundle) {
        // The group is always written, while the other entries are skipped when they are absent.
        savedInstanceState.putParcelable(KEY_STICKER_GROUP, lanviLio)
        stickerImageList.ifEmpty { null }?.let { stickerImageList ->
            savedInstanceState.putParcelableArrayList(KEY_STICKER_IMAGE_LIST, ArrayList(stickerImageList))
        }
        authorNameList?.let {
            savedInstanceState.putParcelableArrayList(KEY_AUTHOR_NAME_LIST, ArrayList(it))
        }

        savedInstanceState.putString(
            KEY_LOCALE_BEFORE_SAVED_INSTANCE_STATE,
            Locale.getDefault().toAppLanguageTag()
        )
        _stickerPackage.value?.let {
            savedInstanceState.putParcelable(KEY_STICKER_PACKAGE, it)
        }
        defaultStickerPackage?.let {
            savedInstanceState.putParcelable(
                KEY_DEFAULT_STICKER_PACKAGE,
                it
            )
        }
        seller?.let {
            savedInstanceState.putParcelable(KEY_SELLER, it)
        }
    }

    /**
     * Sets both values together; allArea is stored as an int through booleanToInt.
     */
    fun updateArea(allArea: Boolean, areaCodeList: List<String>) {
        _stickerPackage.value = _stickerPackage.value?.copy(
            allArea = allArea.booleanToInt(),
            areaCodes = areaCodeList
        )
    }

    fun updateAutoReleaseSetting(isAutoRelease: IsAutoRelease) {
        _stickerPackage.value = _stickerPackage.value?.copy(isAutoRelease = isAutoRelease)
    }

    /**
     * Works on a copy and then assigns it, so the state holds a new instance rather than being
     * changed in place. A null category removes the character category; a non-null one is passed
     * to updateCategory.
     */
    fun updateCharacterCategory(newCategory: Category?) {
        _stickerPackage.value = _stickerPackage.value?.copy()
            ?.apply {
                if (newCategory == null) {
                    removeCategory(CategoryType.CHARACTER)
                } else {
                    updateCategory(newCategory)
                }
            }
    }

    fun updateCombinationParticipation(combinationParticipation: CombinationParticipation) {
        _stickerPackage.value = _stickerPackage.value?.copy(
            combinationParticipation = combinationParticipation
        )
    }

    fun updateCopyright(copyright: String) {
        // Strip the emoji variation selector VS16 (U+FE0F)
        val emojiCharOfVS16 = Character.toChars(65039).single()
        val excludedVS16 = copyright.filter { it != emojiCharOfVS16 }
        _stickerPackage.value = _stickerPackage.value?.copy(copyright = excludedVS16)
    }

    fun updateHasRevenueShare(hasRevenueShare: HasRevenueShare) {
        _stickerPackage.value = _stickerPackage.value?.copy(hasRevenueShare = hasRevenueShare)
    }

    fun updateIsAIGenerated(isAIGenerated: IsAIGenerated?) {
        _stickerPackage.value = _stickerPackage.value?.copy(isAIGenerated = isAIGenerated)
    }

    fun updateIsShowcased(isShowcased: IsShowCasedOption) {
        _stickerPackage.value = _stickerPackage.value?.copy(isShowcased = isShowcased)
    }

    /**
     * Only the image URL is taken from the chosen sticker.
     */
    fun updateMainStickerImage(mainStickerImage: StickerImage) {
        _stickerPackage.value = _stickerPackage.value?.copy(imageUrl = mainStickerImage.imageUrl)
    }

    fun updatePrice(priceTier: PriceTier) {
        _stickerPackage.value = _stickerPackage.value?.copy(tier = priceTier.tier)
    }

    /**
     * Replaces the list and then recomputes isAIGenerated, so the flag follows the new images.
     */
    fun updateStickerImages(stickerImages: List<StickerImage>) {
        stickerImageList = stickerImages
        updateAIGeneratedStatusFromStickerImages()
    }

    fun updateSubscriptionParticipation(subscriptionParticipation: SubscriptionParticipationOption) {
        _stickerPackage.value =
            _stickerPackage.value?.copy(subscriptionParticipation = subscriptionParticipation)
    }

    /**
     * Same copy-then-assign pattern as updateCharacterCategory, applied to the taste category.
     */
    fun updateTasteCategory(newCategory: Category?) {
        _stickerPackage.value = _stickerPackage.value?.copy()
            ?.apply {
                if (newCategory == null) {
                    removeCategory(CategoryType.TASTE)
                } else {
                    updateCategory(newCategory)
                }
            }
    }

    /**
     * Replaces the whole meta list; entries not in the new list are dropped.
     */
    fun updateTitleAndDescription(stickerMetaList: List<StickerMeta>) {
        _stickerPackage.value = _stickerPackage.value?.copy(stickerMetaList = stickerMetaList)
    }

    fun updateUsePhoto(usePhoto: UsePhotoOption?) {
        _stickerPackage.value = _stickerPackage.value?.copy(usePhoto = usePhoto)
    }

    /**
     * saveState and restoreState must use the same keys, or a saved value cannot be found when the
     * bundle is restored.
     */
    companion object {
        private const val KEY_AUTHOR_NAME_LIST = "authorNameList"
        private const val KEY_DEFAULT_STICKER_PACKAGE = "defaultStickerPackage"
        private const val KEY_LOCALE_BEFORE_SAVED_INSTANCE_STATE = "localeBeforeSavedInstanceState"
        private const val KEY_SELLER = "seller"
        private const val KEY_STICKER_GROUP = "lanviLio"
        private const val KEY_STICKER_IMAGE_LIST = "stickerImageList"
        private const val KEY_STICKER_PACKAGE = "stickerPackage"

        /**
         * Seven title and description pairs in display order; they are the default resourceList of
         * PortraitRights.
         */
        val portraitRightItemResourceList: PersistentList<PortraitRightConfirmationItemResource> = persistentListOf(
            PortraitRightConfirmationItemResource(
                R.string.portrait_right_1,
                R.string.portrait_right_desc_1
            ),
            PortraitRightConfirmationItemResource(
                R.string.portrait_right_2,
                R.string.portrait_right_desc_2
            ),
            PortraitRightConfirmationItemResource(
                R.string.portrait_right_3,
                R.string.portrait_right_desc_3
            ),
            PortraitRightConfirmationItemResource(
                R.string.portrait_right_4,
                R.string.portrait_right_desc_4
            ),
            PortraitRightConfirmationItemResource(
                R.string.portrait_right_5,
                R.string.portrait_right_desc_5
            ),
            PortraitRightConfirmationItemResource(
                R.string.portrait_right_6,
                R.string.portrait_right_desc_6
            ),
            PortraitRightConfirmationItemResource(
                R.string.portrait_right_7,
                R.string.portrait_right_desc_7
            ),
        )
    }
}

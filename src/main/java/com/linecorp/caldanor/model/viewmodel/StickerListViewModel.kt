/*
 * Holds the state of one sticker group's screen: the current group, its ordered sticker image
 * list, campaign and package-capacity data, and one-shot UI and navigation effects. The group and
 * the list live in RxJava subjects that replay their latest value, while coroutine StateFlows and
 * unlimited Channels carry screen state and effects, and uiState joins them with combine. Callers
 * must set currentLanviLio through loadStickerList or restoreState before dispatch, the event-bus
 * handlers or the list-change methods run, since most of them read it. Each list edit (create,
 * update, delete, reorder, move) reads the latest replayed list once and pushes a whole new list
 * paired with an Event that describes the change. Group changes are also sent on the app event
 * bus, and a top-level add extension appends an effect to a persistent-list StateFlow.
 */
package com.linecorp.caldanor.model.viewmodel

import app.text.source.AccountManager
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerProjectCondition
import com.linecorp.caldanor.model.StickerProjectConditionValidator
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.UserStatus
import app.camera.FeatureFlags
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import sticker.error.DefaultStickerException
import sticker.error.StickerException
import sticker.error.StickerLimitException
import app.extension.toAppLanguageTag
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.asFlow
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext
import app.lifecycle.GeneralDataManager
import app.lifecycle.SchedulerProvider
import logging.Logger2
import logging.CompositeLogger
import logging.LogTag
import app.mediapermission.PermissionResult
import app.prefs.AppPreferences
import app.campaign.LanviLioRepository
import app.campaign.StickerImageRepository
import app.project.store.StickerImageConverter
import app.sticker.tempfile.StickerMakerStore
import app.sticker.usecase.DownloadExternalImageUseCase
import app.sticker.usecase.SaveImageUriAsStickerImageUseCase
import app.sticker.usecase.StickerManipulateUseCase
import java.util.Locale
import kotlin.coroutines.CoroutineContext

/**
 * Two coroutine scopes exist here: viewModelScope, which every launch in this class uses, and the
 * class's own CoroutineScope, built from SchedulerProvider's default thread plus job, which
 * onCleared cancels. Internal members are reachable from StickerListViewModelImportCollector,
 * which is handed this instance.
 */
class StickerListViewModel(
    private val groupRepository: LanviLioRepository,
    private val imageRepository: StickerImageRepository,
    private val stampFileManager: StickerMakerStore,
    private val accountManager: AccountManager,
    private val generalDataManager: GeneralDataManager,
    private val stickerManipulateUseCase: StickerManipulateUseCase,
    internal val saveImageUriAsStickerImageUseCase: SaveImageUriAsStickerImageUseCase,
    private val downloadExternalImageUriAsStickerImageUseCase: DownloadExternalImageUseCase,
    internal val appEventBus: AppEventBus,
    editorProjectValidator: StickerImageConverter,
    private val userPreferences: AppPreferences,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel(), CoroutineScope {

    /**
     * Snapshot that uiState builds from its four sources in constructor order. The default values
     * are what observers see before lanviLioObservable has emitted.
     */
    data class UiState(
        val lanviLio: LanviLio? = null,
        val campaigns: PersistentList<Campaign> = persistentListOf(),
        val packageCapacityCandidates: PersistentList<Int> = persistentListOf(),
        val isLoading: Boolean = false,
    )

    // Saved and restored via saveState() and restoreState().
    lateinit var currentLanviLio: LanviLio
        private set

    /**
     * Set only by markViewModelAlive and never cleared anywhere in this class.
     */
    var isViewModelAlive = false
        private set

    /**
     * A SupervisorJob keeps one failing child from cancelling its siblings. onCleared cancels it,
     * which ends coroutines started in this class's own scope; viewModelScope is cancelled
     * separately by the ViewModel base class.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext =
        SchedulerProvider.instance.defaultThread() + job

    /**
     * A PublishSubject keeps no value by itself. The replayed view below holds the last group
     * pushed through updateCurrentLoadedLanviLio.
     */
    private val lanviLioSubject = PublishSubject.create<LanviLio>()
    /**
     * replay(1).autoConnect(0) connects right away, so the latest group is kept and handed to
     * every new subscriber. Although lazy, it is first read while uiState is being built, so it is
     * connected before the init block runs and before any group is pushed.
     */
    val lanviLioObservable: Observable<LanviLio> by lazy {
        lanviLioSubject.replay(1).autoConnect(0)
    }

    /**
     * Each emission pairs the complete current list with the Event that produced it, so a
     * subscriber never has to apply changes to a list of its own.
     */
    private val stickerListSubject = PublishSubject.create<Pair<Event, List<StickerImage>>>()
    /**
     * Connected as the ViewModel is built. Readers that use take(1) or firstOrError get the latest
     * list; before the first push nothing is replayed, so those reads wait until a list arrives.
     */
    val stickerListObservable: Observable<Pair<Event, List<StickerImage>>> =
        stickerListSubject.replay(1).autoConnect(0)

    /**
     * Compared against Locale.getDefault().toAppLanguageTag(). The two Locale constants contribute
     * their plain language codes.
     */
    private val aiSurveySupportedLanguages = setOf(
        Locale.JAPANESE.language,
        Locale.ENGLISH.language,
        "zh-tw",
        "th",
    )

    /**
     * Starts empty. loadAllLanviLioWithType replaces it with a filtered list on each call.
     */
    private val _allStickerGroups = MutableStateFlow(persistentListOf<LanviLio>())
    val allStickerGroups: StateFlow<PersistentList<LanviLio>> =
        _allStickerGroups

    /**
     * These three public flows all feed showAiStickerSurveyDialog. hasUsedAiStickerGeneration is
     * set by loadStickerList and readyToSellDialogState is set to Showing by
     * checkCurrentLanviLioReadyToSellStatus; every other value comes from callers.
     */
    val shouldNotifyFirstStickerCreated: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val readyToSellDialogState: MutableStateFlow<ReadyToSellDialogState> = MutableStateFlow(ReadyToSellDialogState.None)
    val hasUsedAiStickerGeneration: MutableStateFlow<Boolean> = MutableStateFlow(false)

    // Enabled only when the feature flag is on, the default locale is supported and the
    // preference still allows the survey dialog to be shown.
    private val enableAiStickerSurvey: MutableStateFlow<Boolean> = MutableStateFlow(
        if (FeatureFlags.isAiStickerSurveyEnabled) {
            val defaultLocale = Locale.getDefault()
            // Evaluated once, when the ViewModel is built, so a later locale change has no effect.
            // After that only setAiStickerSurveyDialogShown changes the value, and only to false.
            aiSurveySupportedLanguages.contains(defaultLocale.toAppLanguageTag()) &&
                userPreferences.shouldShowOnDeviceAiSurveyDialog
        } else {
            false
        }
    )

    /**
     * True only when all four inputs agree. For example, enabled, AI used, no first-sticker notice
     * pending and None gives true; Showing gives false; Dismissed(attemptToPublish = false) gives
     * true again. Because of debounce, a dialog state reaches combine only after it has stayed
     * unchanged for 500 ms, so the flow keeps its false initial value for at least that long after
     * collection starts. WhileSubscribed stops the upstream when nothing collects.
     */
    val showAiStickerSurveyDialog: StateFlow<Boolean> = combine(
        enableAiStickerSurvey,
        hasUsedAiStickerGeneration,
        shouldNotifyFirstStickerCreated,
        readyToSellDialogState.debounce(500L),
    ) { surveyEnabled, usedAiGeneration, firstStickerNoticePending, dialogState ->
        surveyEnabled && usedAiGeneration && !firstStickerNoticePending && dialogState.canShowAiStickerSurveyAfterDialog
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = false
    )

    /**
     * With UNLIMITED capacity, send never suspends and trySend succeeds while the channel is open.
     * receiveAsFlow hands each effect to exactly one collector, and effects sent while nothing
     * collects wait in the buffer.
     */
    internal val uiEffectChannel: Channel<UiEffect> = Channel(Channel.UNLIMITED)
    val uiEffect: Flow<UiEffect> = uiEffectChannel.receiveAsFlow()

    /**
     * Internal, so module code can append to it. The add extension at the end of this file
     * appends, and onPendingImportImageUiEffectProcessed removes.
     */
    internal val pendingImportImageUiEffectMutableStateFlow: MutableStateFlow<PersistentList<UiEffect>> =
        MutableStateFlow(persistentListOf())
    // Effects held while images are being imported.
    // An effect is removed from the list once the consumer reports it
    // via onPendingImportImageUiEffectProcessed().
    val pendingImportImageUiEffectStateFlow: StateFlow<PersistentList<UiEffect>> =
        pendingImportImageUiEffectMutableStateFlow

    /**
     * Same buffering and single-consumer delivery as uiEffectChannel, but for screen transitions.
     */
    private val navigationEffectChannel: Channel<NavigationEffect> = Channel(Channel.UNLIMITED)
    val navigationEffect: Flow<NavigationEffect> = navigationEffectChannel.receiveAsFlow()

    /**
     * Kept sorted ascending by loadPackageCapacityCandidateList. attemptToPublish takes its
     * minimum as the lowest sticker count that allows publishing.
     */
    private val packageCapacityCandidatesFlow: MutableStateFlow<PersistentList<Int>> =
        MutableStateFlow(persistentListOf())

    /**
     * Filled by refreshCampaignList. A failed refresh leaves the previous list in place.
     */
    private val campaignsFlow: MutableStateFlow<PersistentList<Campaign>> =
        MutableStateFlow(persistentListOf())

    /**
     * attemptToPublish sets this to true only while getUserStatus is running.
     */
    internal val isLoadingFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Holds null whenever no external import is running. importStickerFromExternalImageUriList
     * puts null back when its job ends.
     */
    internal var importingImageProgressMutableFlow: MutableStateFlow<Float?> = MutableStateFlow(null)
    val importingImageProgressFlow: Flow<Float?> = importingImageProgressMutableFlow.asStateFlow()

    /**
     * Built once per ViewModel. It receives ioDispatcher, so validation can move blocking work off
     * the caller's thread.
     */
    private val projectConditionValidator = StickerProjectConditionValidator(
        editorProjectValidator = editorProjectValidator,
        stampFileManager = stampFileManager,
        ioDispatcher = ioDispatcher
    )

    /**
     * combine emits only after every source has emitted once, and lanviLioObservable emits
     * only after a group is pushed, so uiState stays at the default UiState() until a group has
     * been loaded.
     */
    val uiState: StateFlow<UiState> = combine(
        lanviLioObservable.asFlow(),
        campaignsFlow,
        packageCapacityCandidatesFlow,
        isLoadingFlow,
        ::UiState
    ).stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = UiState(),
    )

    /**
     * The handlers read currentLanviLio, so events rely on loadStickerList or restoreState
     * having set it first. The subscription ends with viewModelScope.
     */
    init {
        // Only the five listed event classes are requested, and each goes to its own handler.
        // Those handlers ignore groups or images that do not belong to currentLanviLio, and
        // reading currentLanviLio before it has been set throws
        // UninitializedPropertyAccessException.
        appEventBus.subscribe(
            scope = viewModelScope,
            types = listOf(
                StickerEvent.LanviLioCreated::class,
                StickerEvent.LanviLioUpdated::class,
                StickerEvent.StickerImageCreated::class,
                StickerEvent.StickerImageUpdated::class,
                StickerEvent.StickerImageDeleted::class,
            )
        ) { event ->
            when (event) {
                is StickerEvent.LanviLioCreated -> onLanviLioCreated(event.lanviLio)
                is StickerEvent.LanviLioUpdated -> onLanviLioUpdated(event.lanviLio)
                is StickerEvent.StickerImageCreated -> onStickerImageCreated(event.stickerImage)
                is StickerEvent.StickerImageUpdated -> onStickerImageUpdated(event.stickerImage)
                is StickerEvent.StickerImageDeleted -> onStickerImageDeleted(event.stickerImage)
                else -> {}
            }
        }
    }

    /**
     * Runs on the context from SchedulerProvider.instance.backup() and replaces allStickerGroups
     * with the matching groups. A null excludedGroupId excludes no group by id. Example: with
     * STATIC requested and id 1 excluded, groups 1 (STATIC), 2 (ANIMATED-type), 3 (STATIC with
     * replaceNg) and 4 (STATIC) leave only [4].
     */
    fun loadAllLanviLioWithType(
        excludedGroupId: Long?,
        stickerType: StickerType,
    ) {
        viewModelScope.launch(SchedulerProvider.instance.backup()) {
            // toList().await() collects the whole Rx stream, so this waits for it to complete. If
            // the stream errors, await throws, the coroutine ends and allStickerGroups is left
            // unchanged.
            val stickerGroups = groupRepository
                .getAllStickerGroups()
                .filter { group ->
                    when {
                        /*
                            Filter out:
                            1. current sticker group
                            2. sticker with different type
                            3. in use stickers replaceNg condition
                        */
                        group.id == excludedGroupId -> false
                        group.stickerType != stickerType -> false
                        // These flags drop a group no matter what its id or type is.
                        group.replaceNg || group.typeTempAndroid -> false

                        else -> true
                    }
                }
                .toList()
                .await()
                .toPersistentList()
            // A StateFlow ignores a value equal to the current one, so an unchanged list does not
            // notify collectors again.
            _allStickerGroups.emit(stickerGroups)
        }
    }

    /**
     * Loads the list of all sticker images in the given group.
     */
    suspend fun loadStickerList(lanviLio: LanviLio) {
        // The assignment must come before updateCurrentLoadedLanviLio, because that call only
        // emits when the group is the same item as currentLanviLio.
        currentLanviLio = lanviLio
        updateCurrentLoadedLanviLio(lanviLio)
        // The file store is given the id of the loaded group on every load.
        stampFileManager.setGroupId(currentLanviLio.id)

        // On failure, an empty list is still pushed so that take(1) readers of
        // stickerListObservable do not keep waiting. doOnError does not swallow the error, so
        // await then rethrows it to the caller of loadStickerList.
        imageRepository.getAllStickerImages(currentLanviLio.id)
            .toList()
            .doOnSuccess { stickerList ->
                stickerListSubject.onNext(Pair(Event.Refreshed(), stickerList))
                // Recomputed only from a full load. Images added later through
                // onStickerImageCreated do not change this flag.
                hasUsedAiStickerGeneration.value = stickerList.any { it.creationSource is StickerCreationSource.GoogleAI }
            }
            .doOnError { error ->
                stickerListSubject.onNext(Pair(Event.Refreshed(), emptyList()))
                Logger2.info(
                    error,
                    "Failed to load stickers in lanviLio($currentLanviLio)."
                )
            }
            .ignoreElement()
            .await()
    }

    fun markViewModelAlive() {
        isViewModelAlive = true
    }

    /**
     * The two early checks run at call time, and only the first image's group is compared with
     * currentLanviLio. Everything else runs when the returned Single is subscribed. The result is
     * false for an empty list, a different group or an unchanged order, and true after the
     * database write, the list push and the reload of currentLanviLio.
     */
    fun changeStickerSortOrder(stickerImages: List<StickerImage>): Single<Boolean> {
        if (stickerImages.isEmpty() || !stickerImages.first().isSameLanviLio(currentLanviLio)) {
            return Single.just(false)
        }

        // firstOrError takes the replayed latest list. If no list has been pushed yet, it waits
        // for the first one.
        return stickerListObservable.firstOrError().flatMap { stickerListPair ->
            val currentStickerList = stickerListPair.second
            if (isSameOrder(currentStickerList, stickerImages)) {
                Single.just(false) // Since the order has not been changed, skip database update.
            } else {
                // Add the new ordered sticker list to the top and then filter to remove
                // any duplicated items that are already in the list from the remaining of
                // current sticker list.
                val updatedStickerList =
                    stickerImages + currentStickerList.filterNot { it in stickerImages }

                // The list is pushed after the database update completes and before the group is
                // reloaded. If getLanviLio fails, the new list has already been pushed,
                // currentLanviLio keeps its old value and the Single errors.
                imageRepository.updateStickerImages(updatedStickerList)
                    .doOnComplete { stickerListSubject.onNext(Pair(Event.Refreshed(), updatedStickerList)) }
                    .andThen(groupRepository.getLanviLio(currentLanviLio.id))
                    .doOnSuccess { currentLanviLio = it }
                    .map { true }
            }
        }
    }

    /**
     * This is the single entry point for screen events; every branch either launches work or sends
     * an effect, then returns at once. StartAnimatedStickerCreationFlow opens the gallery
     * directly, without the capacity check that AttemptToAddSticker performs.
     */
    fun dispatch(event: UiEvent) {
        when (event) {
            UiEvent.AttemptToPublish -> attemptToPublish()
            is UiEvent.CheckReadyToSellStatus -> {
                checkCurrentLanviLioReadyToSellStatus(event.numberOfExistingStickers)
            }
            UiEvent.DeleteLanviLio -> deleteCurrentLanviLio()
            UiEvent.RefreshCampaignList -> refreshCampaignList()
            UiEvent.AttemptToAddSticker -> checkStickerCountCapacityLimit()
            is UiEvent.AttemptToNavigateToSelectMainSticker -> {
                checkStickerExistAndNavigateToSelectMainSticker(
                    lanviLio = event.lanviLio,
                    stickers = event.stickers
                )
            }
            is UiEvent.AttemptToShowSeldaNexSheet -> {
                attemptToShowSeldaNexSheet(
                    stickerImage = event.stickerImage,
                    permissionResult = event.permissionResult,
                    hasRequestedPermission = event.hasRequestedPermission
                )
            }
            UiEvent.StartAnimatedStickerCreationFlow -> {
                navigationEffectChannel.trySend(NavigationEffect.NavigateToCustomGallery(currentLanviLio))
            }
        }
    }

    /**
     * Fetches the user status with the loading flag set around the call, then turns the status
     * into exactly one navigation or dialog effect.
     */
    private fun attemptToPublish() {
        viewModelScope.launch {
            isLoadingFlow.emit(true)

            // A failure sends HandleApiError and leaves status null. Loading is cleared on both
            // paths before the null check ends the launch.
            val status = runCatching {
                accountManager.getUserStatus()
            }.onFailure { error ->
                uiEffectChannel.send(UiEffect.HandleApiError(error))
            }.getOrNull()

            isLoadingFlow.emit(false)

            status ?: return@launch

            when (status) {
                UserStatus.NotLogin -> {
                    navigationEffectChannel.send(NavigationEffect.NavigateToReLogin)
                }
                is UserStatus.SubmissionSuspended -> {
                    val sellerStatus = status.rawSellerStatus
                    val reason = sellerStatus?.reason
                    // Show the dialog
                    uiEffectChannel.send(UiEffect.ShowAlertDialog(StickerListAlertDialog.SubmissionBlocked(reason)))
                    // The dialog is sent whether or not a reason exists; a missing or empty reason
                    // is additionally logged.
                    if (reason.isNullOrEmpty()) {
                        CompositeLogger.warn(
                            null,
                            LogTag.STICKER_LIST_VIEW_MODEL,
                            "The reason text for SubmissionSuspended status should not be null" +
                                    ". seller status = [${sellerStatus?.status}]" +
                                    ", reason code = [${sellerStatus?.reasonCode}]" +
                                    ", reason = [${sellerStatus?.reason}]"
                        )
                    }
                }
                is UserStatus.SellerNotExist -> {
                    navigationEffectChannel.send(NavigationEffect.NavigateToEditInformation)
                }
                is UserStatus.AuthorNameNotExist -> {
                    navigationEffectChannel.send(NavigationEffect.NavigateToEditAuthorName)
                }
                is UserStatus.EmailNotVerified -> {
                    uiEffectChannel.send(UiEffect.ShowAlertDialog(StickerListAlertDialog.EmailNotVerified))
                }
                is UserStatus.Unknown -> {
                    val sellerStatus = status.rawSellerStatus
                    val reason = sellerStatus?.reason

                    // Submission is blocked for an unknown status, and the status is logged.
                    uiEffectChannel.send(UiEffect.ShowAlertDialog(StickerListAlertDialog.SubmissionBlocked(reason)))
                    CompositeLogger.warn(
                        null,
                        LogTag.STICKER_LIST_VIEW_MODEL,
                        "Package submission is blocked because of unknown UserStatus" +
                                        ". seller status = [${sellerStatus?.status}]" +
                                        ", reason code = [${sellerStatus?.reasonCode}]" +
                                        ", reason = [${sellerStatus?.reason}]"
                    )
                }
                is UserStatus.ReadyForSubmission -> {
                    // Example: candidates [16, 24, 40] give 16. A group with a stickerCount of 12
                    // gets StickerCountInsufficient(16), and one with 16 or more gets the count
                    // bottom sheet. An empty list, meaning capacities were never loaded or failed,
                    // gives null and the launch ends with no effect.
                    val numberOfStickers = packageCapacityCandidatesFlow.value.minOrNull()
                    numberOfStickers ?: return@launch
                    // Check whether the currently selected group has enough number of stickers.
                    if (currentLanviLio.stickerCount < numberOfStickers) {
                        val alertDialog = StickerListAlertDialog.StickerCountInsufficient(numberOfStickers)
                        uiEffectChannel.send(UiEffect.ShowAlertDialog(alertDialog))
                    } else {
                        // Ask the user how many stickers to use.
                        uiEffectChannel.send(UiEffect.ShowStickerCountSelectBottomSheet)
                    }
                }
            }
        }
    }

    /**
     * The validation result is always sent as ShowSeldaNexSheet, whatever condition it reports, so
     * the sheet decides how to present it.
     */
    private fun attemptToShowSeldaNexSheet(
        stickerImage: StickerImage,
        permissionResult: PermissionResult,
        hasRequestedPermission: Boolean,
    ) {
        viewModelScope.launch {
            val projectCondition = projectConditionValidator.validate(
                stickerImage = stickerImage,
                permissionResult = permissionResult,
                hasRequestedPermission = hasRequestedPermission
            )

            sendStickerProjectConditionUiEffect(
                condition = projectCondition
            )
        }
    }

    /**
     * The flag is cleared in memory before the save starts, so repeated events cannot trigger a
     * second save. checkingGroup pins the group being saved even if currentLanviLio is
     * replaced meanwhile.
     */
    private fun checkCurrentLanviLioReadyToSellStatus(numberOfExistingStickers: Int) {
        // Example: with the flag set, 8 existing stickers pass the check. With 7 the method
        // returns at once and the flag stays set for a later call.
        if (!currentLanviLio.shouldNotifyReadyToSell || numberOfExistingStickers < 8) {
            return
        }
        currentLanviLio.shouldNotifyReadyToSell = false
        val checkingGroup = currentLanviLio
        viewModelScope.launch {
            runCatching {
                // updateLanviLio fails if currentLanviLio is no longer the same item as
                // checkingGroup. Nothing is retried on failure, and the in-memory flag stays
                // false.
                updateLanviLio(checkingGroup).await()
            }.onSuccess {
                // Setting Showing makes canShowAiStickerSurveyAfterDialog false, which holds the
                // AI survey back until the dialog is dismissed.
                readyToSellDialogState.value = ReadyToSellDialogState.Showing
            }.onFailure { error ->
                Logger2.info(error, "Failed to update ready to sell dialog flag. Did not show dialog.")
            }
        }
    }

    /**
     * Runs synchronously on the calling thread and checks room for one more sticker in
     * currentLanviLio. A StickerException becomes HandleStickerLimitError, any other error becomes
     * HandleUnknownError, and success opens the gallery.
     */
    private fun checkStickerCountCapacityLimit() {
        stickerManipulateUseCase.validateStickerLimit(lanviLio = currentLanviLio, additionalCount = 1)
            .onFailure { error ->
                when (error) {
                    is StickerException -> {
                        uiEffectChannel.trySend(UiEffect.HandleStickerLimitError(error))
                    }
                    else -> {
                        uiEffectChannel.trySend(UiEffect.HandleUnknownError)
                    }
                }
            }.onSuccess {
                navigationEffectChannel.trySend(
                    NavigationEffect.NavigateToCustomGallery(currentLanviLio)
                )
            }
    }

    /**
     * The existence check runs on ioDispatcher. The navigation effect carries the lanviLio passed
     * in, not currentLanviLio.
     */
    private fun checkStickerExistAndNavigateToSelectMainSticker(
        lanviLio: LanviLio,
        stickers: List<StickerImage>,
    ) {
        viewModelScope.launch {
            val stickerImageExist = withContext(ioDispatcher) {
                isAnyStickerImageExist(stickers)
            }
            if (!stickerImageExist) {
                uiEffectChannel.send(UiEffect.ShowNoStickerForMainSticker)
            } else {
                navigationEffectChannel.send(
                    NavigationEffect.NavigateToSelectMainSticker(
                        lanviLio = lanviLio,
                        stickers = stickers
                    )
                )
            }
        }
    }

    /**
     * Picks at most one group: the most recently updated STATIC group that has stickers, and only
     * if the shared images still fit. Example: for 5 shared images, a newest group holding 35 is
     * returned (35 + 5 = 40), while one holding 36 gives null, even if an older group would fit,
     * because only the newest is checked.
     */
    suspend fun getReusableStaticLanviLioForSharedImport(
        sharedImageCount: Int,
    ): LanviLio? {
        // 1 until 8 covers counts 1 through 7. Zero, negative and larger counts return null
        // without touching the repository.
        if (sharedImageCount !in 1 until 8) {
            return null
        }
        val allGroups = groupRepository.getAllStickerGroupsAsync()
        return allGroups
            .asSequence()
            .filter { group ->
                group.stickerType == StickerType.STATIC && group.stickerCount > 0
            }
            .maxByOrNull { it.updatedAt }
            ?.takeIf { group ->
                group.stickerCount + sharedImageCount <= 40
            }
    }

    /**
     * ViewModel will download the list of urls and convert them into StickerImages.
     */
    fun importStickerFromExternalImageUriList(
        imageUriList: List<Uri>,
        referrer: String,
        windowSize: Point,
    ): DisposableHandle {
        // currentLanviLio is read when the coroutine starts. Each download status is collected by
        // a StickerListViewModelImportCollector wrapped around this ViewModel. The returned handle
        // comes from invokeOnCompletion, so disposing it only removes the progress reset and does
        // not cancel the import.
        return viewModelScope.launch {
            downloadExternalImageUriAsStickerImageUseCase
                .observeDownloadStatus(
                    lanviLio = currentLanviLio,
                    imageUriList = imageUriList,
                    referrer = referrer,
                    windowSize = windowSize,
                )
                .collect(StickerListViewModelImportCollector(this@StickerListViewModel))
        }.invokeOnCompletion {
            // Runs on normal completion, on failure and on cancellation, so the progress value
            // never outlives the job.
            importingImageProgressMutableFlow.value = null
        }
    }

    /**
     * ViewModel will import and convert the image into StickerImage.
     */
    fun importStickerImagesFromLocalImageUriList(
        imageUriList: List<Uri>,
        windowSize: Point
    ): Job = viewModelScope.launch {
        // Cancelling the returned Job cancels this call.
        importStickerImagesFromLocalImageUriListBlock(
            windowSize = windowSize,
            imageUriList = imageUriList
        )
    }

    /**
     * Compares the lists position by position with isSameItem. Example: [A, B] against [B, A]
     * gives false, two empty lists give true, and lists of different sizes give false straight
     * away.
     */
    private fun isSameOrder(
        list1: List<StickerImage>,
        list2: List<StickerImage>,
    ): Boolean {
        if (list1.size != list2.size) {
            return false
        }
        if (list1.isEmpty()) {
            return true
        }
        return list1.indices.all { index ->
            list1[index].isSameItem(list2[index])
        }
    }

    /**
     * Takes effect only when the created group is the same item as currentLanviLio, because
     * updateCurrentLoadedLanviLio performs that check.
     */
    private fun onLanviLioCreated(lanviLio: LanviLio) {
        updateCurrentLoadedLanviLio(lanviLio)
    }

    /**
     * Pushes only when the group is the same item and its contents differ, so an update with
     * identical contents emits nothing.
     */
    private fun onLanviLioUpdated(lanviLio: LanviLio) {
        if (!currentLanviLio.isSameItem(lanviLio)) {
            return
        }
        if (!currentLanviLio.hasSameContents(lanviLio)) {
            updateCurrentLoadedLanviLio(lanviLio)
        }
    }

    /**
     * minus removes only the first element equal to effect. An object effect added twice therefore
     * needs two calls to clear it.
     */
    fun onPendingImportImageUiEffectProcessed(effect: UiEffect) = viewModelScope.launch {
        pendingImportImageUiEffectMutableStateFlow.emit(
            pendingImportImageUiEffectMutableStateFlow.value
                .minus(effect)
                .toPersistentList()
        )
    }

    /**
     * Any failure, or a null result, leaves campaignsFlow unchanged and sends no effect.
     */
    private fun refreshCampaignList() {
        viewModelScope.launch {
            val campaigns = runCatching {
                generalDataManager.getCampaignHistory().await()
            }.getOrNull() ?: return@launch

            campaignsFlow.value = campaigns.toPersistentList()
        }
    }

    /**
     * Keeps only each capacity's number, sorted ascending. Example: capacities 40, 8, 24 become
     * [8, 24, 40]. A failure is logged and sent as HandleApiError, and the old list stays.
     */
    fun loadPackageCapacityCandidateList(stickerType: StickerType) {
        viewModelScope.launch {
            runCatching {
                generalDataManager.getStickerPackageCapacities(stickerType).map { it.number }.sorted()
            }.onSuccess { capacityCandidates ->
                packageCapacityCandidatesFlow.value = capacityCandidates.toPersistentList()
            }.onFailure { error ->
                Logger2.error(error)
                uiEffectChannel.send(UiEffect.HandleApiError(error))
            }
        }
    }

    private suspend fun sendStickerProjectConditionUiEffect(condition: StickerProjectCondition) {
        uiEffectChannel.send(
            UiEffect.ShowSeldaNexSheet(condition)
        )
    }

    /**
     * Requires currentLanviLio to be set. A group that is not the same item is ignored; otherwise
     * it becomes current and is pushed to lanviLioSubject, which drives lanviLioObservable and
     * uiState.
     */
    private fun updateCurrentLoadedLanviLio(updatedLanviLio: LanviLio) {
        if (!currentLanviLio.isSameItem(updatedLanviLio)) {
            return
        }
        currentLanviLio = updatedLanviLio
        lanviLioSubject.onNext(currentLanviLio)
    }

    /**
     * Both checks run at call time and return an already-completed or already-failed Completable.
     * The per-group limit is checked first and fails with a StickerLimitException named after the
     * group's type; the app-wide total is checked second unless it is turned off.
     */
    private fun validateStickerCount(
        lanviLio: LanviLio? = null,
        additionalCount: Int = 1,
        doTotalStickerLimitCheck: Boolean = true,
    ): Completable {
        val lanviLioToValidate = lanviLio ?: currentLanviLio
        if (imageRepository.willReachStickerLimit(lanviLioToValidate, additionalCount)) {
            return Completable.error(StickerLimitException(lanviLioToValidate.stickerType.name))
        }
        if (doTotalStickerLimitCheck && imageRepository.willReachTotalStickerLimit(additionalCount)) {
            return Completable.error(DefaultStickerException())
        }
        return Completable.complete()
    }

    /**
     * This is one object for the whole process, not per ViewModel, so values set by
     * updateDefaultTemporaryLanviLio carry into later instances and later moves.
     */
    private object DefaultTemporaryLanviLioMeta {
        /**
         * These hold their initial values until updateDefaultTemporaryLanviLio runs.
         * moveStickerImage reads whatever is stored when it is called.
         */
        var name: String = ""
        var description: String = ""
    }

    /**
     * Changes only the field. It does not push the group to lanviLioSubject, reload the list or
     * set the store's group id.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        // From API 33 the typed getParcelable is used. A null bundle or missing key leaves
        // currentLanviLio as it was. The key must match saveState.
        val restoredLanviLio = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            savedInstanceState?.getParcelable("currentLanviLio") as? LanviLio
        } else {
            savedInstanceState?.getParcelable("currentLanviLio", LanviLio::class.java)
        } ?: return
        currentLanviLio = restoredLanviLio
    }

    fun saveState(savedInstanceState: Bundle) {
        // Skipping an unset field avoids the lateinit exception. Otherwise the group is written
        // under the same key that restoreState reads.
        if (!::currentLanviLio.isInitialized) {
            return
        }

        savedInstanceState.putParcelable(
            "currentLanviLio",
            currentLanviLio
        )
    }

    /*
    ===================================================================================================
    ||
    || Sticker list change operations.
    ||
    =====================================================================================================
     */

    fun moveStickerImage(
        stickerImages: List<StickerImage>,
        dstLanviLio: LanviLio?,
    ): Single<LanviLio> {
        // The source id is captured up front because currentLanviLio is replaced during the
        // chain.
        val srcLanviLioId = currentLanviLio.id
        // Kept as a flag because inside doOnSuccess the name dstLanviLio refers to the reloaded
        // destination, which is never null.
        val isMovingToNewLanviLio = dstLanviLio == null

        // Both branches produce the destination group's id as a Single<Long> from
        // insertStickerImages. The new-group branch skips count validation, and the existing-group
        // branch checks only the per-group limit, using the number of images being moved.
        return if (dstLanviLio == null) {
            // Create new temporary sticker group and move.
            val name = DefaultTemporaryLanviLioMeta.name
            val description = DefaultTemporaryLanviLioMeta.description
            groupRepository.createLanviLio(
                name = name,
                description = description,
                type = StickerType.STATIC
            ).flatMap { newLanviLio ->
                imageRepository.insertStickerImages(
                    stickerImages,
                    newLanviLio
                )
            }
        } else {
            // validateStickerCount runs now, when moveStickerImage is called. The insert Single is
            // only subscribed after the Completable completes.
            validateStickerCount(
                lanviLio = dstLanviLio,
                additionalCount = stickerImages.size,
                doTotalStickerLimitCheck = false
            ).andThen(
                imageRepository.insertStickerImages(
                    stickerImages,
                    dstLanviLio
                )
            )
        }.flatMap { updateStickerGroups: Long ->
            Single.zip(
                groupRepository.getLanviLio(srcLanviLioId),
                groupRepository.getLanviLio(updateStickerGroups),
                ::Pair
            )
        }.doOnSuccess { updateGroups: Pair<LanviLio, LanviLio> ->
            val (srcLanviLio, dstLanviLio) = updateGroups

            // The source group is refreshed first. The moved images are then dropped from the
            // visible list through onStickerImageDeleted, which acts only when the first image
            // belongs to currentLanviLio.
            updateCurrentLoadedLanviLio(srcLanviLio)
            onStickerImageDeleted(stickerImages)

            // The source update is always announced. The destination is announced as created when
            // a new group was made, and as updated otherwise.
            appEventBus.send(StickerEvent.LanviLioUpdated(srcLanviLio))

            val event: StickerEvent = if (isMovingToNewLanviLio) {
                StickerEvent.LanviLioCreated(dstLanviLio)
            } else {
                StickerEvent.LanviLioUpdated(dstLanviLio)
            }
            appEventBus.send(event)
        }.map { updateStickerGroups: Pair<LanviLio, LanviLio> ->
            updateStickerGroups.second
        }
    }

    /**
     * Writes process-wide values that later moveStickerImage calls use when they create a new
     * group.
     */
    fun updateDefaultTemporaryLanviLio(
        name: String,
        description: String,
    ) {
        DefaultTemporaryLanviLioMeta.name = name
        DefaultTemporaryLanviLioMeta.description = description
    }


    /**
     * Only groups that are the same item as the current one are accepted. A group reported as
     * created is announced as LanviLioCreated; otherwise LanviLioUpdated is sent and the
     * local copy is replaced.
     */
    fun updateLanviLio(lanviLio: LanviLio): Completable =
        if (!currentLanviLio.isSameItem(lanviLio)) {
            // Returned without touching the repository.
            Completable.error(Exception("Failed to update the sticker group as the group is not the same."))
        } else {
            // saveTemporaryLanviLio reports whether a row was created, updateLanviLio writes the
            // group, and findLanviLioById reloads it. The reloaded group, not the argument, is
            // what gets announced.
            groupRepository.saveTemporaryLanviLio(lanviLio).flatMap { wasCreated ->
                groupRepository.updateLanviLio(lanviLio).toSingleDefault(wasCreated)
            }.flatMap { wasCreated ->
                groupRepository.findLanviLioById(lanviLio.id).map { group ->
                    Pair(wasCreated, group)
                }
            }.doOnSuccess { (wasCreated, group) ->
                if (wasCreated) {
                    appEventBus.send(StickerEvent.LanviLioCreated(group))
                } else {
                    appEventBus.send(StickerEvent.LanviLioUpdated(group))
                    // Only the updated path refreshes currentLanviLio directly. On the created
                    // path, the LanviLioCreated event goes to the bus, whose subscription in init
                    // passes it to onLanviLioCreated.
                    updateCurrentLoadedLanviLio(group)
                }
            }.ignoreElement()
        }

    /**
     * The deleted event carries currentLanviLio as it is when the deletion completes.
     */
    private fun deleteLanviLio(): Completable =
        groupRepository.deleteStickerGroups(currentLanviLio.id)
            .doOnComplete {
                appEventBus.send(StickerEvent.LanviLioDeleted(currentLanviLio))
            }
            .doOnError {
            }

    /**
     * Closes the screen on success. Any failure becomes HandleUnknownError and is not retried.
     */
    private fun deleteCurrentLanviLio() {
        viewModelScope.launch {
            runCatching {
                deleteLanviLio().await()
            }.onSuccess {
                navigationEffectChannel.send(NavigationEffect.CloseScreen)
            }.onFailure {
                uiEffectChannel.send(UiEffect.HandleUnknownError)
            }
        }
    }

    /*
    ====================================================================================================
    ||
    || Sticker image list events
    ||
    =====================================================================================================
     */

    fun onStickerImageCreated(stickerImage: StickerImage) {
        // Wraps the single image so that both overloads share one check and one emission.
        onStickerImageCreated(listOf(stickerImage))
    }

    /**
     * Only the first image's group is compared with currentLanviLio. New images go to the end of
     * the latest list, and Event.Created carries only those images. Example: [A, B] plus [C] gives
     * [A, B, C].
     */
    fun onStickerImageCreated(stickerImages: List<StickerImage>) {
        if (stickerImages.isEmpty() || !stickerImages.first().isSameLanviLio(currentLanviLio)) {
            return
        }
        // take(1) on the replayed list reads the latest value once. If nothing has been pushed
        // yet, it waits for the first list.
        stickerListObservable.take(1)
        .subscribe { (_, stickerList) ->
            stickerListSubject.onNext(Pair(Event.Created(stickerImages), stickerList + stickerImages))
        }
    }

    fun onStickerImageUpdated(stickerImage: StickerImage) {
        onStickerImageUpdated(listOf(stickerImage))
    }

    /**
     * Images with no isSameItem match in the current list are left out of both the event and the
     * list. Example: the list [A, B, C] with updates [B', X'] gives Updated([(1, B')]) and the
     * list [A, B', C].
     */
    fun onStickerImageUpdated(stickerImages: List<StickerImage>) {
        if (stickerImages.isEmpty() || !stickerImages.first().isSameLanviLio(currentLanviLio)) {
            return
        }
        stickerListObservable.take(1)
            .map { (_, stickerList) ->
                val indexedStickerImages = stickerImages.mapNotNull { stickerImage ->
                    val index = stickerList.indexOfFirst { it.isSameItem(stickerImage) }
                    if (index >= 0) index to stickerImage else null
                }
                // The fold writes into a mutable copy, so the list held by the replayed subject is
                // never modified in place.
                val updatedStickers = indexedStickerImages.fold(stickerList.toMutableList()) { result, (index, value) ->
                    result.apply { set(index, value) }
                }
                indexedStickerImages to updatedStickers
            }
            .subscribe { (indexedStickerImages, updatedStickerImages) ->
                stickerListSubject.onNext(Pair(Event.Updated(indexedStickerImages), updatedStickerImages))
            }
    }

    fun onStickerImageDeleted(deletedStickerImage: StickerImage) {
        onStickerImageDeleted(listOf(deletedStickerImage))
    }

    /**
     * Removal uses equals through `in`, not isSameItem. Example: [A, B, C] with [B] deleted gives
     * [A, C] and Event.Deleted([B]).
     */
    fun onStickerImageDeleted(deletedStickerImages: List<StickerImage>) {
        if (deletedStickerImages.isEmpty() || !deletedStickerImages.first().isSameLanviLio(currentLanviLio)) {
            return
        }
        stickerListObservable.take(1)
        .map { (_, stickerList) -> stickerList.filter { it !in deletedStickerImages } }
        .subscribe { updatedStickerImages ->
            stickerListSubject.onNext(
                Pair(Event.Deleted(deletedStickerImages), updatedStickerImages)
            )
        }
    }

    override fun onCleared() {
        // Cancels only this class's own job; super.onCleared leaves viewModelScope to the base
        // class.
        job.cancel()
        super.onCleared()
    }

    /**
     * Lets callers check the lateinit field before any path that reads it.
     */
    fun isCurrentLanviLioInitialized(): Boolean =
        ::currentLanviLio.isInitialized

    /*
    ====================================================================================================
    || Data classes
    ||
    =====================================================================================================
     */

    sealed class Event {
        /**
         * Refreshed is a plain class, so it uses this equality and any two Refreshed instances are
         * equal. Created, Deleted and Updated are data classes whose generated equals compares
         * their items.
         */
        override fun equals(other: Any?): Boolean = (javaClass == other?.javaClass)
        class Refreshed : Event()
        data class Created(val items: List<StickerImage>) : Event()
        data class Deleted(val items: List<StickerImage>) : Event()
        data class Updated(val items: List<Pair<Int, StickerImage>>) : Event()
    }

    /**
     * Inputs to dispatch. Each case maps to one private handler.
     */
    sealed class UiEvent {
        object AttemptToPublish : UiEvent()

        data class CheckReadyToSellStatus(val numberOfExistingStickers: Int) : UiEvent()

        object DeleteLanviLio : UiEvent()

        object RefreshCampaignList : UiEvent()

        object AttemptToAddSticker : UiEvent()

        data class AttemptToShowSeldaNexSheet(
            val stickerImage: StickerImage,
            val permissionResult: PermissionResult,
            val hasRequestedPermission: Boolean,
        ) : UiEvent()

        data class AttemptToNavigateToSelectMainSticker(
            val lanviLio: LanviLio,
            val stickers: List<StickerImage>,
        ) : UiEvent()

        object StartAnimatedStickerCreationFlow : UiEvent()
    }

    /**
     * Delivered through uiEffect or held in the pending import list until the consumer reports it
     * processed.
     */
    sealed class UiEffect {

        data class ShowSeldaNexSheet(
            val stickerProjectCondition: StickerProjectCondition,
        ) : UiEffect()

        object ShowStickerCountSelectBottomSheet : UiEffect()

        data class ShowAlertDialog(val dialog: StickerListAlertDialog) : UiEffect()

        data class HandleApiError(val throwable: Throwable) : UiEffect()

        data class HandleStickerLimitError(val throwable: StickerException) : UiEffect()

        object HandleExceedStickerInGroupLimit : UiEffect()

        object HandleImportImageError : UiEffect()

        object HandleExceedTotalStickerInAppLimit : UiEffect()

        object HandleUnknownError : UiEffect()

        object HandleNotEnoughSpaceOnStorageError : UiEffect()

        object ShowNoStickerForMainSticker : UiEffect()
    }

    /**
     * Sent on navigationEffectChannel and read once through navigationEffect.
     */
    sealed class NavigationEffect {

        data class NavigateToCustomGallery(val lanviLio: LanviLio) : NavigationEffect()

        data class NavigateToSelectMainSticker(
            val lanviLio: LanviLio,
            val stickers: List<StickerImage>
        ) : NavigationEffect()

        object NavigateToEditInformation : NavigationEffect()

        object NavigateToEditAuthorName : NavigationEffect()

        object NavigateToReLogin : NavigationEffect()

        object CloseScreen : NavigationEffect()
    }

    sealed interface ReadyToSellDialogState {
        object None : ReadyToSellDialogState
        object Showing : ReadyToSellDialogState
        data class Dismissed(val attemptToPublish: Boolean) : ReadyToSellDialogState

        /**
         * True for None and for Dismissed(attemptToPublish = false); false for Showing and for
         * Dismissed(attemptToPublish = true).
         */
        val canShowAiStickerSurveyAfterDialog: Boolean
            get() = this is None || (this as? Dismissed)?.attemptToPublish == false
    }

    /**
     * Clearing the in-memory flag drops showAiStickerSurveyDialog to false at once. Clearing the
     * preference makes later instances start with the survey disabled.
     */
    fun setAiStickerSurveyDialogShown() {
        enableAiStickerSurvey.value = false
        userPreferences.shouldShowOnDeviceAiSurveyDialog = false
    }
}

/**
 * Appends at the end and emits a new persistent list. onPendingImportImageUiEffectProcessed
 * removes entries again.
 */
suspend fun MutableStateFlow<PersistentList<StickerListViewModel.UiEffect>>.add(
    uiEffect: StickerListViewModel.UiEffect,
) {
    this.emit((this.value + uiEffect).toPersistentList())
}

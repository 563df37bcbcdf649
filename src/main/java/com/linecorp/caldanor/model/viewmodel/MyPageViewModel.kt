/*
 * Drives a sticker-package list screen: it fetches the account's user status, then the first page
 * of that account's sticker packages, and publishes one combined UI state plus a stream of
 * one-shot effects. Loading starts from public calls or from sticker events on an event bus
 * subscribed at construction. Package pages are fetched through one of two paths, chosen by
 * whether the service is a StickerPackageService. Fetch failures are not thrown to callers; they
 * are sent as effects. Deletion, paging and in-place package updates all rewrite the same shared
 * paging state.
 */
package com.linecorp.caldanor.model.viewmodel

import app.text.source.AccountManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.sticker.api.StickerPackageService
import app.sticker.api.parseNextResultAfter
import com.linecorp.caldanor.model.MyPageUiState
import com.linecorp.caldanor.model.PackageStatus
import com.linecorp.caldanor.model.PagingState
import com.linecorp.caldanor.model.StickerPackage
import com.linecorp.caldanor.model.StickerPackageListResponse
import com.linecorp.caldanor.model.StickerPackageViewData
import com.linecorp.caldanor.model.UserStatus
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.network.ApiException
import app.prefs.AppPreferences
import app.lifecycle.SchedulerProvider
import app.imageutil.isOlderThanDays

class MyPageViewModel(
    private val accountManager: AccountManager,
    private val suspendableCaldaNorService: SuspendableCaldaNorService,
    private val ioDispatcher: CoroutineDispatcher,
    appEventBus: AppEventBus,
    private val userPreferences: AppPreferences
) : ViewModel() {

    /**
     * Set only after the first successful fresh package load, so the review-dialog check runs at
     * most once per instance. A failed load leaves it false, so a later successful load can still
     * run the check.
     */
    private var isLoadedFreshStickerPackage = false

    /**
     * One-shot events for the UI, delivered through the effect channel rather than the combined
     * state.
     */
    sealed class Effect {
        data class HandleErrorWithSpecificAction(val throwable: Throwable) : Effect()
        data class HandleEmptyViewAction(val userStatus: UserStatus) : Effect()
        data class ResetItemDismissState(val itemId: Long) : Effect()
        object ShowEmailNotVerifiedDialog : Effect()
        object ShowUserReviewDialog : Effect()
    }

    /**
     * With an unlimited buffer, send never suspends. receiveAsFlow hands each effect to a single
     * collector, and effects sent while nothing collects stay buffered until collection starts.
     */
    private val effectFlow = Channel<Effect>(Channel.UNLIMITED)
    val effect: Flow<Effect> = effectFlow.receiveAsFlow()

    /**
     * Null means the status has not been fetched yet or the last fetch failed; uiState shows Error
     * for null unless loading is in progress.
     */
    private val userStatusStateFlow = MutableStateFlow<UserStatus?>(null)

    private val isSwipeToRefreshingStateFlow = MutableStateFlow(false)

    private val isProcessingDeletion = MutableStateFlow(false)

    private val isLoadingDataStateFlow = MutableStateFlow(false)

    /**
     * Holds the loaded packages and the key for the next page; every fetch, delete and update path
     * replaces it.
     */
    private val stickerPackagePagingState = MutableStateFlow<PagingState<StickerPackageViewData>>(
        PagingState.NotLoading()
    )

    /**
     * All five sources are StateFlows, so combine emits as soon as it is collected. Loading wins
     * over Error, and Error wins over Main: a null status with isLoading true shows Loading, and
     * the same status once loading ends shows Error.
     */
    val uiState: Flow<MyPageUiState> =
        combine(
            userStatusStateFlow,
            stickerPackagePagingState,
            isSwipeToRefreshingStateFlow,
            isProcessingDeletion,
            isLoadingDataStateFlow
        ) { userStatus: UserStatus?,
            stickerPackagePagingState: PagingState<StickerPackageViewData>,
            isSwipeToRefreshing: Boolean,
            isProcessingDeletion: Boolean,
            isLoading: Boolean ->
            when {
                isLoading -> {
                    MyPageUiState.Loading
                }

                userStatus == null -> {
                    MyPageUiState.Error
                }

                else -> {
                    MyPageUiState.Main(
                        userStatus = userStatus,
                        stickerPackagePagingState = stickerPackagePagingState,
                        isRefreshing = isSwipeToRefreshing,
                        isProcessingDeletion = isProcessingDeletion
                    )
                }
            }
        }

    /**
     * Each matching event is handled on the default thread inside viewModelScope, so handling
     * stops when the view model is cleared.
     */
    init {
        appEventBus.subscribe(
            viewModelScope,
            listOf(
                StickerEvent.Loaded::class,
                StickerEvent.Reset::class,
                StickerEvent.Refreshing::class,
                StickerEvent.StickerPackageRequested::class,
                StickerEvent.StickerPackageUpdated::class
            )
        ) { event: StickerEvent ->
            withContext(SchedulerProvider.instance.defaultThread()) {
                when (event) {
                    is StickerEvent.Loaded,
                    StickerEvent.Reset -> {
                        // Loaded and Reset reload everything unless the current status is
                        // ReadyForSubmission.
                        onSellerInfoSellerUpdated()
                    }
                    is StickerEvent.Refreshing -> {
                        // Refreshing and StickerPackageRequested both do a full
                        // status-and-packages reload.
                        loadInitialData()
                    }
                    is StickerEvent.StickerPackageUpdated -> {
                        onStickerPackageUpdated(event.stickerPackage)
                    }
                    is StickerEvent.StickerPackageRequested -> {
                        loadInitialData()
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * Both conditions must hold for the dialog: at least one package is auto-release and
     * READY_FOR_SALE, and the stored last-shown timestamp is older than 90 days.
     */
    private suspend fun checkNeedToAskUserReviewApp(itemViewDataList: List<StickerPackageViewData>) {
        val isAnyStickerPackageNotInQueue = itemViewDataList.any {
            it.isAutoRelease &&
                    it.packageStatus == PackageStatus.READY_FOR_SALE
        }
        if (!isAnyStickerPackageNotInQueue) {
            return
        }
        if (isTimeToShowAppReviewDialog(userPreferences.reviewDialogLastShownTimestamp)) {
            effectFlow.send(Effect.ShowUserReviewDialog)
        }
    }

    /**
     * Only reached through getStickerPackageViewDataList when the service is a
     * StickerPackageService, so the cast matches the runtime type.
     */
    private suspend fun getFusionStickerPackageViewDataList(resultAfter: Long?): StickerPackageDataResponse {
        val service = suspendableCaldaNorService as StickerPackageService
        val stickerPackageListResponse = try {
            withContext(ioDispatcher) {
                service.getStickerPackages(resultAfter)
            }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            effectFlow.send(Effect.HandleErrorWithSpecificAction(throwable))
            return StickerPackageDataResponse.Error(throwable)
        }
        return stickerPackageListResponse.toStickerPackageDataResponse()
    }

    /**
     * Both a thrown error and an HTTP 401 send an error effect and return Error. Only status 401
     * is checked before the body is read, and the next-page key comes from parseNextResultAfter on
     * the response.
     */
    private suspend fun getRetrofitStickerPackageViewDataList(resultAfter: Long?): StickerPackageDataResponse {
        val response =
            try {
                withContext(ioDispatcher) {
                    suspendableCaldaNorService.getPackages(
                        resultAfter
                    )
                }
            } catch (throwable: Throwable) {
                effectFlow.send(Effect.HandleErrorWithSpecificAction(throwable))
                return StickerPackageDataResponse.Error(throwable)
            }
        if (response.code() == 401) {
            // The unauthenticated exception carries the request URL and the raw response.
            val throwable = ApiException.Factory.createUnauthenticated(
                response.raw().request.url.toString(),
                response
            )
            effectFlow.send(Effect.HandleErrorWithSpecificAction(throwable))
            return StickerPackageDataResponse.Error(throwable)
        }
        // A null body yields an empty page rather than an Error.
        return StickerPackageDataResponse.Succeed(
            response.body()?.map {
                StickerPackageViewData(
                    it
                )
            } ?: emptyList(),
            response.parseNextResultAfter()
        )
    }

    // Fusion services return a paged list response; all others return a Retrofit response.
    private suspend fun getStickerPackageViewDataList(resultAfter: Long?): StickerPackageDataResponse {
        return when (suspendableCaldaNorService) {
            is StickerPackageService -> {
                getFusionStickerPackageViewDataList(resultAfter)
            }
            else -> {
                getRetrofitStickerPackageViewDataList(resultAfter)
            }
        }
    }

    /**
     * Passes the stored timestamp with a 90-day threshold to isOlderThanDays.
     */
    private fun isTimeToShowAppReviewDialog(previouslyShowedOn: Long): Boolean =
        isOlderThanDays(previouslyShowedOn, 90)

    /**
     * A null key requests the first page, and the result replaces the whole list, dropping any
     * later pages. On failure the list is cleared to empty with a null key, so the screen loses
     * its previous items.
     */
    private suspend fun loadFreshStickerPackageViewData() {
        val response = getStickerPackageViewDataList(null)
        if (response is StickerPackageDataResponse.Error) {
            stickerPackagePagingState.emit(
                PagingState.NotLoading(
                    null,
                    emptyList()
                )
            )
            return
        }
        val successResponse = response as StickerPackageDataResponse.Succeed
        stickerPackagePagingState.emit(
            PagingState.NotLoading(
                successResponse.nextResultAfter,
                successResponse.itemViewDataList
            )
        )
        if (isLoadedFreshStickerPackage) {
            return
        }
        isLoadedFreshStickerPackage = true
        checkNeedToAskUserReviewApp(successResponse.itemViewDataList)
    }

    /**
     * Skips the reload while the status is ReadyForSubmission; any other status, including null,
     * triggers a full reload.
     */
    private fun onSellerInfoSellerUpdated() {
        if (userStatusStateFlow.value is UserStatus.ReadyForSubmission) {
            return
        }
        loadInitialData()
    }

    /**
     * Replaces the item with the matching id in place and keeps the paging key. indexOfFirst
     * returns -1 when there is no match, which the range check skips, leaving the list unchanged.
     * The state always becomes NotLoading, whatever it was before.
     */
    private fun onStickerPackageUpdated(stickerPackage: StickerPackage) {
        stickerPackagePagingState.update { pagingState ->
            PagingState.NotLoading(
                pagingState.key,
                pagingState.items.toMutableList().let {
                    val packageId = stickerPackage.id
                    val index = it.indexOfFirst { viewData ->
                        viewData.stickerPackageId == packageId
                    }
                    if (index in 0..it.lastIndex) {
                        it[index] = StickerPackageViewData(stickerPackage)
                    }
                    it.toList()
                }
            )
        }
    }

    /**
     * Maps each package to view data and passes the service's next key through unchanged.
     */
    private fun StickerPackageListResponse.toStickerPackageDataResponse(): StickerPackageDataResponse.Succeed {
        return StickerPackageDataResponse.Succeed(
            stickerPackages.map {
                StickerPackageViewData(it)
            },
            nextResultAfter
        )
    }

    /**
     * The deletion flag stays true for the whole call and is cleared on both success and failure.
     * On success only the deleted id is filtered out and the key is kept. On failure an error
     * effect is sent, followed by ResetItemDismissState for that id.
     */
    fun deleteStickerPackage(stickerPackageId: Long) {
        viewModelScope.launch {
            isProcessingDeletion.emit(true)
            try {
                withContext(ioDispatcher) {
                    suspendableCaldaNorService.deletePackage(stickerPackageId)
                }
                stickerPackagePagingState.update {
                    PagingState.NotLoading(
                        it.key,
                        it.items.filter { viewData -> viewData.stickerPackageId != stickerPackageId }
                    )
                }
            } catch (throwable: Throwable) {
                effectFlow.send(Effect.HandleErrorWithSpecificAction(throwable))
                effectFlow.send(Effect.ResetItemDismissState(stickerPackageId))
            }
            isProcessingDeletion.emit(false)
        }
    }

    /**
     * isLoading stays true across both the status fetch and the first-page fetch, so uiState shows
     * Loading for the whole sequence. A failed status fetch emits null, so Error appears once
     * loading ends.
     */
    fun loadInitialData() {
        viewModelScope.launch {
            isLoadingDataStateFlow.emit(true)
            val response = try {
                accountManager.getUserStatus()
            } catch (throwable: Throwable) {
                effectFlow.send(Effect.HandleErrorWithSpecificAction(throwable))
                null
            }
            userStatusStateFlow.emit(response)
            when (response) {
                is UserStatus.ReadyForSubmission,
                is UserStatus.SubmissionSuspended -> {
                    // Only these two statuses lead to a package fetch; any other status leaves the
                    // paging state as it was.
                    loadFreshStickerPackageViewData()
                }
                else -> Unit
            }
            isLoadingDataStateFlow.emit(false)
        }
    }

    /**
     * The loading state is captured once, and the final state is built from that captured value
     * rather than the current one. A change made to the paging state while the page is fetching is
     * therefore replaced by the toError or toLoaded result.
     */
    fun loadStickerPackageNextPageData(resultAfter: Long) {
        viewModelScope.launch {
            val loadingState = stickerPackagePagingState.value.toLoading()
            stickerPackagePagingState.emit(loadingState)
            val response = getStickerPackageViewDataList(resultAfter)
            if (response is StickerPackageDataResponse.Error) {
                stickerPackagePagingState.value = loadingState.toError()
                return@launch
            }
            val successResponse = response as StickerPackageDataResponse.Succeed
            stickerPackagePagingState.value = loadingState.toLoaded(
                successResponse.nextResultAfter,
                successResponse.itemViewDataList
            )
        }
    }

    /**
     * Refreshes only the package list, not the user status, and shows the swipe indicator while
     * the fetch runs.
     */
    fun refreshStickerPackages() {
        viewModelScope.launch {
            isSwipeToRefreshingStateFlow.emit(true)
            loadFreshStickerPackageViewData()
            isSwipeToRefreshingStateFlow.emit(false)
        }
    }

    /**
     * Unlike loadInitialData, this fetches no packages. EmailNotVerified sends the verification
     * dialog effect, and any other non-null status sends HandleEmptyViewAction with that status. A
     * failure sends only the error effect from the catch block.
     */
    fun reloadUserStatus() {
        viewModelScope.launch {
            isLoadingDataStateFlow.emit(true)
            val response = try {
                accountManager.getUserStatus()
            } catch (throwable: Throwable) {
                effectFlow.send(Effect.HandleErrorWithSpecificAction(throwable))
                null
            }
            userStatusStateFlow.emit(response)
            if (response != null) {
                when (response) {
                    is UserStatus.EmailNotVerified -> {
                        effectFlow.send(Effect.ShowEmailNotVerifiedDialog)
                    }
                    else -> {
                        effectFlow.send(Effect.HandleEmptyViewAction(response))
                    }
                }
            }
            isLoadingDataStateFlow.emit(false)
        }
    }

    /**
     * Lets both fetch paths report failure as a value instead of throwing. Callers emit paging
     * state from the result, and Succeed carries the key used for the next page request.
     */
    sealed interface StickerPackageDataResponse {
        data class Succeed(
            val itemViewDataList: List<StickerPackageViewData>,
            val nextResultAfter: Long?
        ) : StickerPackageDataResponse

        data class Error(val error: Throwable) : StickerPackageDataResponse
    }
}

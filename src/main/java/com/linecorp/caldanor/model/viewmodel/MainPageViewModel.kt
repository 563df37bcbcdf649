/*
 * Drives the main page screen: it holds the UI state as a StateFlow, sends one-off navigation
 * effects through a buffered channel, and runs a chain of startup popups one after another. Each
 * popup in the chain is shown by writing its type into the state and then suspending until the
 * screen calls onDismissPopup, which resumes the chain, or clearPopup, which cancels it. Whether a
 * popup appears depends on persisted flags and a timestamp in AppPreferences, on in-memory flags
 * kept per instance, and, for the official account dialog, on a friendship status fetched on the
 * IO dispatcher and cached. Tab selection updates the state first and then emits an effect that
 * the view carries out.
 */
package com.linecorp.caldanor.model.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera.FeatureFlags
import app.imageutil.retryIO
import app.imageutil.LanGateway
import app.imageutil.isOlderThanDays
import logging.Logger2
import app.prefs.AppPreferences
import app.sticker.tab.MainTab
import res.R
import res.R.drawable as TutorialImageIds
import app.tutorial.TutorialStep
import app.caldanor.routing.RouteNavigator
import com.linecorp.caldanor.model.MainPageTab
import com.linecorp.caldanor.model.MainPageUiState
import com.linecorp.caldanor.model.MyStickersSubTab
import com.linecorp.caldanor.model.OfficialAccountFriendship
import com.linecorp.caldanor.model.PopupType
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import jp.quatenex.common.android.notice.model.NoticeOption
import jp.quatenex.common.android.notice.notification.model.NotificationType
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlin.coroutines.resume

/**
 * Server calls are moved onto ioDispatcher inside the private fetch helpers; everything else runs
 * in viewModelScope.
 */
class MainPageViewModel(
    val lanUtil: LanGateway,
    private val userPreferences: AppPreferences,
    private val suspendableCaldaNorService: SuspendableCaldaNorService,
    private val ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    private val uiStateFlow = MutableStateFlow(MainPageUiState())
    val uiState: StateFlow<MainPageUiState> = uiStateFlow.asStateFlow()

    /**
     * UNLIMITED capacity means send never suspends, and effects sent while nothing collects stay
     * buffered; receiveAsFlow hands each effect to a single collector.
     */
    private val effectChannel = Channel<Effect>(Channel.UNLIMITED)
    val effect: Flow<Effect> = effectChannel.receiveAsFlow()

    /**
     * Filled by the first successful friendship lookup and reused after that; it stays null after
     * a failed lookup, so the next check queries the server again.
     */
    private var cachedOfficialAccountFriendship: OfficialAccountFriendship? = null
    private var oaDialogRequested = false
    /**
     * Holds the suspended coroutine of the popup currently shown, or null when no popup is
     * awaiting dismissal; only one is held at a time.
     */
    private var popupContinuation: CancellableContinuation<Unit>? = null

    /**
     * Once set, the notification permission popup is skipped for as long as this instance lives,
     * unless other code resets it.
     */
    internal var postNotificationRequested: Boolean = false

    private suspend fun createOfficialAccountFriendship(): OfficialAccountFriendship {
        return withContext(ioDispatcher) {
            val friendshipStatus = suspendableCaldaNorService.createOfficialAccountFriendship().friendship
            OfficialAccountFriendship.from(friendshipStatus)
        }
    }

    private suspend fun getOfficialAccountFriendship(): OfficialAccountFriendship {
        return withContext(ioDispatcher) {
            val friendshipStatus = suspendableCaldaNorService.getOfficialAccountFriendship().friendship
            OfficialAccountFriendship.from(friendshipStatus)
        }
    }

    /**
     * Reads both preference flags, so it must run before they are cleared. If both flags are true
     * the result has five pages (the APNG page plus four drawables); if only the revenue flag is
     * true it has one page.
     */
    private fun buildTopTutorialPages(): List<TutorialStep> {
        return buildList {
            if (userPreferences.shouldShowTopTutorial) {
                add(
                    TutorialStep.Asset(
                        imageName = R.string.top_tutorial_apng_page,
                        autoScrollDelayTime = APNG_TUTORIAL_DELAY_SEC,
                        isApng = true,
                    )
                )
                add(TutorialStep.Drawable(TutorialImageIds.top_tutorial_page_1))
                add(TutorialStep.Drawable(TutorialImageIds.top_tutorial_page_2))
                add(TutorialStep.Drawable(TutorialImageIds.top_tutorial_page_3))
            }
            if (userPreferences.shouldShowRevenueChangeTopTutorial) {
                add(TutorialStep.Drawable(TutorialImageIds.top_tutorial_page_revenue_change))
            }
        }
    }

    /**
     * Passes the stored timestamp, together with 180, to isOlderThanDays.
     */
    private fun isTimeToShowAppOADialog(previouslyShowedOn: Long): Boolean {
        return isOlderThanDays(previouslyShowedOn, 180)
    }

    /**
     * The timestamp check runs first, so no server call is made while the dialog is not yet due.
     * Any exception from the lookup is logged and treated as "don't show".
     */
    private suspend fun shouldShowOADialog(): Boolean {
        if (!isTimeToShowAppOADialog(userPreferences.oaDialogLastShownTimestamp)) {
            return false
        }
        return try {
            val friendship = cachedOfficialAccountFriendship ?: getOfficialAccountFriendship().also {
                cachedOfficialAccountFriendship = it
            }
            shouldShowOADialogBasedOnFriendship(friendship)
        } catch (e: Exception) {
            Logger2.e(e, "Failed to check OA friendship status")
            false
        }
    }

    private fun shouldShowOADialogBasedOnFriendship(
        officialAccountFriendship: OfficialAccountFriendship,
    ): Boolean {
        // Only BLOCKED and NOT_FRIEND lead to the dialog; every other status suppresses it.
        return when (officialAccountFriendship) {
            OfficialAccountFriendship.BLOCKED, OfficialAccountFriendship.NOT_FRIEND -> true
            else -> false
        }
    }

    /**
     * Runs in its own coroutine, so the popup chain does not wait for it. The LAN popup is
     * requested only when the state is still not ready after prepare.
     */
    private fun showLanPopup() {
        viewModelScope.launch {
            lanUtil.prepare()
            if (!lanUtil.state().isReady()) {
                showNormalLanPopup()
            }
        }
    }

    private suspend fun showMainPageV2TutorialIfNeeded() {
        if (FeatureFlags.MAIN_PAGE_V2_TUTORIAL_ENABLED && userPreferences.shouldShowMainPageV2Tutorial) {
            Logger2.i("Showing Main Page V2 tutorial popup")
            // The flag is cleared before the popup is shown, so the tutorial is not shown again
            // even if it is never dismissed.
            userPreferences.shouldShowMainPageV2Tutorial = false
            showPopupAndWaitForDismissal(PopupType.MainPageV2Tutorial)
        } else {
            Logger2.i("Skipping Main Page V2 tutorial")
        }
    }

    private fun showNormalLanPopup() {
        viewModelScope.launch {
            Logger2.i("Showing LAN popup if possible")
            // Enables every NotificationType except maintenance and forceupdate.
            val noticeOption = NoticeOption().apply {
                NotificationType.values()
                    .filter { notificationType ->
                        notificationType != NotificationType.maintenance &&
                            notificationType != NotificationType.forceupdate
                    }
                    .forEach { notificationType -> addShowingType(notificationType) }
            }
            lanUtil.showNormalPopup(noticeOption)
        }
    }

    private suspend fun showOADialogIfNeeded() {
        // oaDialogRequested limits the check to one pass per instance; every branch sets it, so
        // later chains return here.
        if (oaDialogRequested) {
            Logger2.i("Skipping OA dialog")
            oaDialogRequested = true
            return
        }
        if (shouldShowOADialog()) {
            Logger2.i("Showing OA dialog")
            oaDialogRequested = true
            // The timestamp is saved before the dialog waits, so the next 180-day window is
            // counted from when it was shown, whether or not it is dismissed.
            userPreferences.oaDialogLastShownTimestamp = System.currentTimeMillis()
            showPopupAndWaitForDismissal(PopupType.OADialog)
        } else {
            Logger2.i("Skipping OA dialog")
            oaDialogRequested = true
        }
    }

    private suspend fun showPopupAndWaitForDismissal(popupType: PopupType) {
        Logger2.i("Showing popup of type $popupType and waiting for dismissal")
        // The state is updated before suspending so the screen can render the popup; the coroutine
        // then parks until its continuation is resumed or cancelled.
        uiStateFlow.update { uiState ->
            uiState.copy(currentPopupType = popupType)
        }
        suspendCancellableCoroutine<Unit> { continuation ->
            popupContinuation = continuation
        }
    }

    private suspend fun showPostNotificationIfNeeded() {
        if (postNotificationRequested) {
            Logger2.i("Skipping post notification permission popup")
            return
        }

        // Set before the popup is shown, so a second chain never asks again.
        postNotificationRequested = true
        Logger2.i("Showing post notification permission popup")
        showPopupAndWaitForDismissal(PopupType.PostNotification)
    }

    private suspend fun showTopTutorialIfNeeded(autoScrollTopTutorial: Boolean) {
        if (!userPreferences.shouldShowTopTutorial && !userPreferences.shouldShowRevenueChangeTopTutorial) {
            Logger2.i("Skipping top tutorial")
            return
        }

        Logger2.i("Showing top tutorial popup")
        // Pages are built before both flags are cleared, because the builder decides which pages
        // to include from those flags.
        val pages = buildTopTutorialPages()
        userPreferences.shouldShowTopTutorial = false
        userPreferences.shouldShowRevenueChangeTopTutorial = false
        showPopupAndWaitForDismissal(PopupType.TopTutorial(pages, autoScrollTopTutorial))
    }

    /**
     * Unconditionally clears the current popup and cancels any pending wait for its dismissal.
     */
    fun clearPopup() {
        Logger2.i("clearPopup")
        uiStateFlow.update { uiState -> uiState.copy(currentPopupType = PopupType.None) }
        // Cancelling makes the suspended popup wait throw a cancellation, which ends the chain
        // that was waiting on it.
        popupContinuation?.cancel()
        popupContinuation = null
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any chain still suspended on a popup when the ViewModel is destroyed.
        clearPopup()
    }

    fun onDismissPopup() {
        val currentPopupType = uiStateFlow.value.currentPopupType
        Logger2.i("Dismissing popup of type $currentPopupType")
        uiStateFlow.update { uiState -> uiState.copy(currentPopupType = PopupType.None) }
        // The field is cleared before resuming, so a continuation stored by the next popup in the
        // chain is not wiped afterwards.
        popupContinuation?.let { continuation ->
            popupContinuation = null
            // Skips continuations that were already cancelled or completed.
            if (continuation.isActive) {
                continuation.resume(Unit)
            }
        }
    }

    fun refreshNotification() {
        viewModelScope.launch {
            // If every trial fails, the result is null and hasNotification keeps its previous
            // value.
            runCatching {
                // Up to 60 attempts, with both the initial and maximum delay set to 1000 ms and
                // factor 1.0; each failure is logged through onRetry.
                retryIO(
                    times = MAX_NOTIFICATION_REFRESH_TRIAL,
                    maxDelayMs = NotificationRefreshRetryIntervalMillis,
                    initialDelayMs = NotificationRefreshRetryIntervalMillis,
                    factor = 1.0,
                    onRetry = {
                        Logger2.e(it, "Failed to update notification button icon because exception from LanUtil.")
                    },
                    block = {
                        val newCount = lanUtil.fetchBoardNewCount()
                        newCount
                    },
                )
            }.let { result ->
                val resp = result.getOrNull()
                if (resp != null) {
                    Logger2.i("Got data from LanUtil, ready to update notification button icon with ${resp.newCount}")
                    // For example, newCount 3 sets hasNotification to true and newCount 0 sets it
                    // to false.
                    uiStateFlow.update { mainPageUiState ->
                        mainPageUiState.copy(
                            hasNotification = resp.newCount > 0,
                        )
                    }
                }
            }
        }
    }

    fun selectMainTab(
        tab: MainPageTab,
        enableAnimation: Boolean = true,
    ): Job {
        // State is updated before the effect is sent, so collectors of uiState already see the new
        // tab when the view handles the switch.
        return viewModelScope.launch {
            updateMainTabState(tab)
            effectChannel.send(
                Effect.SwitchMainTab(
                    tab = tab,
                    enableAnimation = enableAnimation,
                ),
            )
        }
    }

    fun selectSubTab(
        subTab: MyStickersSubTab,
        enableAnimation: Boolean = true,
    ): Job {
        return viewModelScope.launch {
            updateSubTabState(subTab)
            effectChannel.send(
                Effect.SwitchSubTab(
                    subTab = subTab,
                    enableAnimation = enableAnimation,
                ),
            )
        }
    }

    fun showPopupChainIfNeeded(
        autoScrollTopTutorial: Boolean,
    ): Job {
        // A chain is not started while any popup is showing. The steps run strictly in order
        // because each popup step suspends until it is dismissed; a cancelled wait stops the
        // remaining steps.
        return viewModelScope.launch {
            Logger2.i("showPopupChainIfNeeded")
            val currentPopupType = uiStateFlow.value.currentPopupType
            if (currentPopupType != PopupType.None) {
                Logger2.i("Already showing popup of type $currentPopupType, skipping showing another popup on top")
                return@launch
            }
            showPostNotificationIfNeeded()
            showTopTutorialIfNeeded(autoScrollTopTutorial = autoScrollTopTutorial)
            showMainPageV2TutorialIfNeeded()
            showOADialogIfNeeded()
            showLanPopup()
            // Resets the popup state to None once the chain reaches its end.
            clearPopup()
        }
    }

    fun switchTab(targetTab: MainTab) {
        viewModelScope.launch {
            effectChannel.send(Effect.SwitchTab(targetTab))
        }
    }

    fun switchTabV2(targetTab: RouteNavigator.TabIntentFactory.MyPageTab) {
        // Each branch disables animation. Drafts and Submitted first select MY_STICKERS and then
        // the sub-tab, each through its own launched coroutine.
        when (targetTab) {
            RouteNavigator.TabIntentFactory.MyPageTab.Default -> {
                selectMainTab(MainPageTab.CREATE, enableAnimation = false)
            }

            RouteNavigator.TabIntentFactory.MyPageTab.Drafts -> {
                selectMainTab(MainPageTab.MY_STICKERS, enableAnimation = false)
                selectSubTab(MyStickersSubTab.DRAFTS, enableAnimation = false)
            }

            RouteNavigator.TabIntentFactory.MyPageTab.Submitted -> {
                selectMainTab(MainPageTab.MY_STICKERS, enableAnimation = false)
                selectSubTab(MyStickersSubTab.SUBMITTED, enableAnimation = false)
            }
        }
    }

    fun updateMainTabState(tab: MainPageTab) {
        // Returns the same instance when the tab is unchanged; StateFlow does not emit equal
        // values, so collectors are not notified.
        uiStateFlow.update { uiState ->
            if (uiState.selectedMainTab == tab) {
                uiState
            } else {
                uiState.copy(selectedMainTab = tab)
            }
        }
    }

    fun updateSubTabState(subTab: MyStickersSubTab) {
        // Same no-op rule as updateMainTabState, applied to the My Stickers sub-tab.
        uiStateFlow.update { uiState ->
            if (uiState.selectedSubTab == subTab) {
                uiState
            } else {
                uiState.copy(selectedSubTab = subTab)
            }
        }
    }

    /**
     * Failures are only logged; the returned status is logged and is not written to
     * cachedOfficialAccountFriendship.
     */
    fun updateToReceiveOfficialAccountInfo() {
        viewModelScope.launch {
            runCatching {
                createOfficialAccountFriendship()
            }.onSuccess {
                Logger2.i("updated official account to $it ")
            }.onFailure {
                Logger2.e(it)
            }
        }
    }

    companion object {
        /**
         * Used as both the initial and the maximum retry delay, 1000 ms.
         */
        private val NotificationRefreshRetryIntervalMillis = TimeUnit.SECONDS.toMillis(1)
        private const val MAX_NOTIFICATION_REFRESH_TRIAL = 60
        /**
         * Passed as the autoScrollDelayTime of the APNG tutorial page.
         */
        private const val APNG_TUTORIAL_DELAY_SEC = 7L
    }

    /**
     * One-off commands for the view, delivered through effect; SwitchTab carries a MainTab, while
     * the other two carry a main-page or sub-tab target with an animation flag.
     */
    sealed class Effect {
        data class SwitchTab(
            val tab: MainTab,
        ) : Effect()

        data class SwitchMainTab(
            val tab: MainPageTab,
            val enableAnimation: Boolean,
        ) : Effect()

        data class SwitchSubTab(
            val subTab: MyStickersSubTab,
            val enableAnimation: Boolean,
        ) : Effect()
    }
}

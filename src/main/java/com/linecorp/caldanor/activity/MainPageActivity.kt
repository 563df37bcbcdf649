/*
 * Hosts the main page, choosing between two Compose screens with a feature flag and wiring them to
 * four view models and to handler objects whose callbacks log analytics and start other screens.
 * Every intent it starts is built by the route navigator, except the banner view intent. Launch
 * intents and later ones from onNewIntent are read for a tab to select and for a redirect or
 * sticker-list target. The view model's popup type drives PopupChain, which shows a tutorial, a
 * dialog or a notification-permission request and then reports the dismissal back. onStart
 * schedules the popup chain after a short delay unless a routed redirect marked the activity
 * active, and onCreate ends with an asynchronous login check.
 */
package com.linecorp.caldanor.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.text.source.AccountManager
import analytics.AnalyticsTracker
import com.google.android.play.core.review.ReviewManagerFactory
import com.linecorp.caldanor.model.BannerItem
import com.linecorp.caldanor.model.CreateTabActionHandler
import com.linecorp.caldanor.model.MainPageTab
import com.linecorp.caldanor.model.MainPageUiRectState
import com.linecorp.caldanor.model.MyPageActionHandler
import com.linecorp.caldanor.model.MyStickersSubTab
import com.linecorp.caldanor.model.PopupType
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.LanviLioListActionHandler
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.UserStatus
import com.linecorp.caldanor.model.viewmodel.ObdeNexPackageViewModel
import com.linecorp.caldanor.model.viewmodel.ObdeNexPackagesUiState
import com.linecorp.caldanor.model.viewmodel.MainPageViewModel
import com.linecorp.caldanor.model.viewmodel.MyPageViewModel
import com.linecorp.caldanor.model.viewmodel.LanviLioListViewModel
import app.camera.FeatureFlags
import ralledor.ObdeNexPackageUiModel
import designsystem.R
import app.buttons.showAlertDialog as LcsAlertDialog
import app.buttons.alertDialogActionButton as LcsAlertDialogButton
import app.buttons.ButtonKind as LcsAlertDialogButtonType
import effect.FlowCollectEffect as CollectEffect
import app.eventbus.AppEventBus
import app.eventbus.StickerEvent
import app.extension.applySystemBarStyle
import app.extension.isLaunchedFromHistory as hasLaunchFlagSet
import app.extension.isNetworkAvailable
import app.extension.startActivitySafely
import melravan.GalleryLauncher
import kotlinx.coroutines.launch
import app.ui.component.FullLoadingDialog
import logging.CompositeLogger
import logging.LogTag
import logging.Logger2
import caldanor.compose.ui.MainPageScreen
import mainpage.MainPageV2Screen
import caldanor.compose.ui.MainPageTheme as MainPageV2Theme
import app.caldanor.routing.RouteNavigator
import app.caldanor.routing.RouteNavigator.TabIntentFactory.MyPageTab
import app.caldanor.routing.RouteNavigator.LanviLioRouteFactory.StickerListOrigin
import com.google.accompanist.pager.rememberPagerState as rememberTabPagerState
import app.prefs.AppPreferences
import app.screen.MyStickersScreen.DeleteFolderDialogSection.DeleteFolderDialogEvents
import app.screen.MyStickersScreen.DeleteSubmittedDialogSection.DeleteSubmittedDialogEvents
import app.screen.MyStickersScreen.DraftsSection.DraftsEvents
import app.screen.MyStickersScreen.DraftsSection.DraftsSwipeEvents
import app.screen.MyStickersScreen.HeaderSection.HeaderEvents
import app.screen.MyStickersScreen.SubmittedSection.SubmittedEvents
import app.screen.MyStickersScreen.SubmittedSection.SubmittedSwipeEvents
import app.screen.TopCreateScreen.TopCreateSection.TopCreateEvents
import app.screen.TopScreen
import app.screen.TopScreen.DeleteStickerFolderDialog.DeleteStickerFolderDialogActions
import app.screen.TopScreen.TopMenu.TopMenuActions
import app.sticker.tab.MainTab
import toptutorial.TopTutorial
import app.tutorial.TutorialState as TopTutorialState
import toptutorial.awaitCompletion
import analytics2.AnalyticsEvent
import app.tutorial2.MainPageTutorial
import app.sticker.usecase.CreateTempLanviLioWithAutoIdUseCase
import app.imageutil.LanGateway
import app.imageutil.NotificationChannelManager
import javax.inject.Inject

/**
 * Main page for this app.
 */
class MainPageActivity : ComponentActivityBase() {
    /**
     * Delegated to IntentExtraDelegate with this key; its only use is as the argument to
     * showPopupChainIfNeeded in the delayed check in onStart.
     */
    private val isTutorialAutoScroll: Boolean by IntentExtraDelegate<Boolean>("isTutorialAutoScroll")

    /**
     * Passed unchanged to whichever main screen is composed; nothing else here reads it.
     */
    private val isBannerAutoScroll: Boolean by IntentExtraDelegate<Boolean>("isBannerAutoScroll")

    /**
     * The injected lateinit fields must be filled before they are read; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var accountManager: AccountManager

    /**
     * Its only use is the suspend call that opens the notice list, which runs while the
     * full-screen loader is shown.
     */
    @Inject
    lateinit var lanUtil: LanGateway

    @Inject
    lateinit var trackingUtil: AnalyticsTracker

    @Inject
    lateinit var appEventBus: AppEventBus

    /**
     * Builds the intents for every startActivity call here and decides in handleReceivedIntent
     * whether an incoming intent is taken as a routed redirect.
     */
    @Inject
    lateinit var navigator: RouteNavigator

    /**
     * Only written here, with the time at which the in-app review flow finished.
     */
    @Inject
    lateinit var userPreference: AppPreferences

    @Inject
    lateinit var galleryNavigator: GalleryLauncher

    /**
     * Invoked as a suspend function in onCreateStickerClicked to make the temporary folder before
     * the gallery opens.
     */
    @Inject
    lateinit var createTempLanviLioWithAutoIdUseCase: CreateTempLanviLioWithAutoIdUseCase

    /**
     * Obtained with viewModels(), so these are scoped to this activity and outlive configuration
     * changes, unlike the Compose state created in setContent.
     */
    private val obdeNexPackageViewModel: ObdeNexPackageViewModel by viewModels()
    private val mainPageViewModel: MainPageViewModel by viewModels()
    private val lanviLioListViewModel: LanviLioListViewModel by viewModels()

    private val myPageViewModel: MyPageViewModel by viewModels()

    /**
     * Held as Compose state and read inside setContent, so setting it shows or removes
     * FullLoadingDialog; only the notice click sets it true, for the duration of openNoticeList.
     */
    private val loadingState: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Holds the callback for the outstanding permission request; a second request before the
     * result arrives replaces it, so only the newer callback runs.
     */
    private var pendingPermissionCallback: (() -> Unit)? = null

    /**
     * Registered as a field initializer, as the Activity Result API requires before the activity
     * starts. The callback runs whether or not the permission was granted, then is cleared so it
     * fires at most once per request.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        Logger2.info("Post notification permission request result: granted=$granted")
        pendingPermissionCallback?.invoke()
        pendingPermissionCallback = null
    }

    /**
     * Posts the delayed popup check from onStart onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Reset in onStop and set true only by the redirect lambda in handleReceivedIntent; while
     * true, the delayed check in onStart skips the popup chain.
     */
    private var isActivityActive = false

    /**
     * The same instance is given to MainPageV2Screen and to PopupChain, which derives the V2
     * tutorial's target rectangle from it.
     */
    private val mainPageUiRectState = MainPageUiRectState()

    /**
     * Builds the three action handlers once, outside setContent, so recompositions reuse the same
     * objects. Launch intents are handled only on a fresh start not launched from history, so
     * recreation or reopening from recents does not replay the same navigation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        applySystemBarStyle(isLightTheme = true)
        super.onCreate(savedInstanceState)
        NotificationChannelManager.createNotificationChannels(application)
        val myPageActionHandler = myPageActionHandler()
        val createTabActionHandler = createTabActionHandler()
        val lanviLioListActionHandler = lanviLioListActionHandler()
        setContent {
            val coroutineScope = rememberCoroutineScope()
            // Logs the notice event for the selected V2 tab or the legacy top menu, then opens the
            // notice list in the composition's scope with the loader shown around the suspend
            // call.
            val onNoticeClick: () -> Unit = {
                if (FeatureFlags.isMainPageV2Enabled) {
                    logEventForSelectedTab({ TopCreateEvents.onNotice() }, { HeaderEvents.onNotice() })
                } else {
                    trackingUtil.logEvent(TopMenuActions.noticeAction())
                }
                coroutineScope.launch {
                    loadingState.value = true
                    lanUtil.openNoticeList(this@MainPageActivity)
                    loadingState.value = false
                }
            }
            // Same logging split as the notice click, but opening settings is a plain
            // startActivity with no loader.
            val onSettingsClick: () -> Unit = {
                if (FeatureFlags.isMainPageV2Enabled) {
                    logEventForSelectedTab({ TopCreateEvents.onSettings() }, { HeaderEvents.onSettings() })
                } else {
                    trackingUtil.logEvent(TopMenuActions.settingsAction())
                }
                openSettingsScreen()
            }
            // Created on both paths because the SwitchTab effect below scrolls this legacy pager
            // even when the V2 screen is shown.
            val tabPagerState = rememberTabPagerState()
            val uiState by mainPageViewModel.uiState.collectAsStateWithLifecycle()
            // The initial page is taken from the view model only on first composition; later
            // selections reach the pagers through the Switch effects collected below.
            val mainTabPagerState = rememberPagerState(uiState.selectedMainTab.ordinal) { MainPageTab.entries.size }
            val subTabPagerState = rememberPagerState(uiState.selectedSubTab.ordinal) { MyStickersSubTab.entries.size }

            if (FeatureFlags.isMainPageV2Enabled) {
                MainPageV2Theme {
                    MainPageV2Screen(
                        mainTabPagerState,
                        subTabPagerState,
                        mainPageUiRectState,
                        mainPageViewModel,
                        obdeNexPackageViewModel,
                        lanviLioListViewModel,
                        myPageViewModel,
                        myPageActionHandler,
                        isBannerAutoScroll,
                        onNoticeClick,
                        onSettingsClick,
                        ::onCreateStickerClicked,
                        ::onLanviLioCreated,
                        ::selectDraftsTab,
                        createTabActionHandler,
                        lanviLioListActionHandler,
                        trackingUtil::logEvent
                    )
                }
                // Swipes flow back to the view model: each change of currentPage maps by ordinal
                // to an enum entry (page 1 is the second MainPageTab entry), so page order must
                // match enum order.
                LaunchedEffect(mainTabPagerState.currentPage) {
                    mainPageViewModel.updateMainTabState(MainPageTab.entries[mainTabPagerState.currentPage])
                }
                // Same page-to-enum mapping for the sub-tab pager against MyStickersSubTab
                // entries.
                LaunchedEffect(subTabPagerState.currentPage) {
                    mainPageViewModel.updateSubTabState(MyStickersSubTab.entries[subTabPagerState.currentPage])
                }
            } else {
                // Starts as Loading until the view model's flow emits, so the legacy screen has a
                // value on its first frame.
                val obdeNexPackagesUiState by obdeNexPackageViewModel.uiState
                    .collectAsStateWithLifecycle(ObdeNexPackagesUiState.Loading)
                // Legacy screen: its callbacks are lambdas written here, except the sticker-folder
                // handler, which is built once in onCreate and shared with the V2 screen.
                MainPageScreen(
                    mainPageViewModel,
                    tabPagerState,
                    onNoticeClick,
                    onSettingsClick,
                    lanviLioListViewModel,
                    { stickerType: StickerType ->
                        Logger2.info("Sticker type $stickerType")
                        onCreateStickerClicked(stickerType)
                    },
                    isBannerAutoScroll,
                    ::openBannerItem,
                    { lanviLio: LanviLio ->
                        trackingUtil.logEvent(TopMenuActions.stickerFolderAction())
                        lanviLioListViewModel.markLanviLioAsViewed(lanviLio)
                        openLanviLioDetail(lanviLio)
                    },
                    lanviLioListViewModel::deleteLanviLio,
                    obdeNexPackagesUiState,
                    {
                        trackingUtil.logEvent(TopMenuActions.reloadObdeNexPackagesAction())
                        // Passes true, unlike the lifecycle-driven reloads in this file, which use
                        // the default argument.
                        obdeNexPackageViewModel.reloadObdeNexPackages(true)
                    },
                    { item: ObdeNexPackageUiModel ->
                        trackingUtil.logEvent(TopMenuActions.obdeNexPackageAction(item.id.toLong()))
                        openObdeNexPackage(item.id.toLong())
                    },
                    myPageViewModel,
                    myPageActionHandler,
                    Modifier.fillMaxSize(),
                    trackingUtil::logEvent
                )
                // With the flag on, packages reload on first composition and again on each legacy
                // tab page change, on top of the reload in onResume.
                if (FeatureFlags.isObdeNexEnabled) {
                    LaunchedEffect(tabPagerState.currentPage) {
                        obdeNexPackageViewModel.reloadObdeNexPackages()
                    }
                }
            }

            // Effects run in the composition's scope, each in its own coroutine; a switch without
            // animation jumps to the page.
            CollectEffect(mainPageViewModel.effect) { effect ->
                coroutineScope.launch {
                    // SwitchTab always animates the legacy pager; the two V2 switches honour
                    // enableAnimation, jumping straight to the page when it is false.
                    when (effect) {
                        is MainPageViewModel.Effect.SwitchTab -> tabPagerState.animateScrollToPage(effect.tab.ordinal)
                        is MainPageViewModel.Effect.SwitchMainTab ->
                            if (effect.enableAnimation) mainTabPagerState.animateScrollToPage(effect.tab.ordinal)
                            else mainTabPagerState.scrollToPage(effect.tab.ordinal)
                        is MainPageViewModel.Effect.SwitchSubTab ->
                            if (effect.enableAnimation) subTabPagerState.animateScrollToPage(effect.subTab.ordinal)
                            else subTabPagerState.scrollToPage(effect.subTab.ordinal)
                    }
                }
            }

            // Composed after the screen in both branches, so any popup it draws sits above the
            // main content.
            PopupChain(
                uiState.currentPopupType,
                mainPageUiRectState,
                mainPageViewModel::onDismissPopup,
                mainPageViewModel::updateToReceiveOfficialAccountInfo
            )

            if (loadingState.value) {
                FullLoadingDialog()
            }
        }

        // Both handlers read the same intent: navigation picks a tab, while the received-intent
        // path may redirect elsewhere.
        if (savedInstanceState == null && !hasLaunchFlagSet()) {
            handleNavigationIntent(intent)
            handleReceivedIntent(intent)
        }

        // Runs on every onCreate, including after recreation, unlike the intent handling above.
        verifyLoginStatus()
    }

    /**
     * Shows the popup of the given [popupType] on top of the main page.
     */
    @Composable
    private fun PopupChain(
        popupType: PopupType,
        uiRectState: MainPageUiRectState,
        onDismiss: () -> Unit,
        onConfirm: () -> Unit
    ) {
        // Remembered outside the when so TopTutorial and the LaunchedEffect below share one state:
        // the effect suspends on awaitCompletion and dismisses once the tutorial completes.
        val topTutorialState = remember { TopTutorialState() }
        // None, PostNotification and LanPopup draw nothing; PostNotification is handled entirely
        // by the effect below.
        when (popupType) {
            is PopupType.None -> Unit
            is PopupType.PostNotification -> Unit
            is PopupType.TopTutorial -> TopTutorial(topTutorialState, popupType.tutorialList, popupType.autoScroll)
            is PopupType.OADialog -> {
                // Back press and outside taps are disabled and the dismiss-request lambda is
                // empty, so only the two buttons can close this dialog.
                LcsAlertDialog(
                    {},
                    DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
                    stringResource(R.string.oa_dialog_title),
                    stringResource(R.string.oa_dialog_message)
                ) {
                    LcsAlertDialogButton(
                        stringResource(R.string.oa_dialog_cancel),
                        onDismiss,
                        LcsAlertDialogButtonType.Cancel
                    )
                    LcsAlertDialogButton(
                        stringResource(R.string.oa_dialog_confirm),
                        {
                            // Confirm runs before dismiss, so the view model records the choice
                            // before the popup is cleared.
                            onConfirm()
                            onDismiss()
                        },
                        LcsAlertDialogButtonType.NormalAction
                    )
                }
            }
            is PopupType.MainPageV2Tutorial -> {
                // Collected again here because the V2 tutorial is drawn only while the CREATE tab
                // is selected; on the other tab it is hidden but the popup is not dismissed.
                val uiState by mainPageViewModel.uiState.collectAsStateWithLifecycle()
                // The remembered derived state recomputes the rectangle only when the state it
                // reads changes; while it is null, nothing is drawn.
                val uiRect = remember { derivedStateOf { uiRectState.toUiRectForMainPageTutorial() } }.value
                if (uiState.selectedMainTab == MainPageTab.CREATE && uiRect != null) {
                    MainPageTutorial(uiRect, trackingUtil::logEvent, onDismiss)
                }
            }
            is PopupType.LanPopup -> Unit
        }

        // Keyed on popupType, so each new popup restarts this effect and cancels the previous run.
        // For PostNotification, a granted permission or a pre-13 device dismisses at once;
        // otherwise the system request runs and the dismissal follows its result, granted or not.
        LaunchedEffect(popupType) {
            when (popupType) {
                is PopupType.PostNotification -> {
                    if (hasPostNotificationPermission()) {
                        onDismiss()
                    } else {
                        requestPostNotificationPermission(onDismiss)
                    }
                }
                is PopupType.TopTutorial -> {
                    topTutorialState.awaitCompletion()
                    onDismiss()
                }
                else -> Unit
            }
        }
    }

    /**
     * Unlike onCreate, there is no saved-state or history check here: every new intent is handled.
     */
    override fun onNewIntent(receivedIntent: Intent) {
        super.onNewIntent(receivedIntent)
        handleNavigationIntent(receivedIntent)
        handleReceivedIntent(receivedIntent)
    }

    private fun handleReceivedIntent(receivedIntent: Intent) {
        // The lambda clears any popup and marks the activity active, so the pending delayed check
        // in onStart skips the popup chain; only when the navigator reports that it did not route
        // the intent does the local redirect handling run.
        val handledRedirectionRule = navigator.redirectIfRouted(this, receivedIntent) {
            mainPageViewModel.clearPopup()
            isActivityActive = true
        }

        if (!handledRedirectionRule) {
            handleRedirectIntent(receivedIntent)
        }
    }

    private fun handleRedirectIntent(receivedIntent: Intent) {
        // Opens the sticker group list if a sticker group id exists in the received Intent.
        val redirectingLanviLioId = if (receivedIntent.hasExtra("redirectingLanviLioId")) {
            receivedIntent.getLongExtra("redirectingLanviLioId", 0)
        } else {
            null
        }

        redirectingLanviLioId?.also {
            // API 33 and later use the typed overload; older versions use the deprecated call with
            // a safe cast. Either way the origin is null when the extra is missing or of another
            // type.
            val origin = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                @Suppress("DEPRECATION")
                receivedIntent.getSerializableExtra("redirectingStickerListOrigin") as? StickerListOrigin
            } else {
                receivedIntent.getSerializableExtra(
                    "redirectingStickerListOrigin",
                    StickerListOrigin::class.java
                )
            }
            openLanviLioList(it, origin)
        }
    }

    private fun handleNavigationIntent(receivedIntent: Intent) {
        // -1 marks an absent extra; any other value must map to a MyPageTab.
        val navigationTarget = receivedIntent.getIntExtra("navigationTarget", -1)
        if (navigationTarget != -1) {
            // error() throws IllegalStateException for any value fromValue cannot map, so an
            // unknown target fails the activity instead of being ignored.
            val mainPageTab = MyPageTab.fromValue(navigationTarget)
                ?: error("Invalid navigation target for MainPage: $navigationTarget")

            if (!FeatureFlags.isMainPageV2Enabled) {
                // The legacy screen has no Drafts tab of its own: Default and Drafts both land on
                // the LanviLio tab, and Submitted on MyPage.
                when (mainPageTab) {
                    MyPageTab.Default, MyPageTab.Drafts -> {
                        mainPageViewModel.switchTab(MainTab.LanviLio)
                    }
                    MyPageTab.Submitted -> {
                        mainPageViewModel.switchTab(MainTab.MyPage)
                    }
                }
            } else {
                mainPageViewModel.switchTabV2(mainPageTab)
                // For example, a Drafts target arriving while the V2 tutorial is the current popup
                // dismisses it, because the tutorial is drawn only on the CREATE tab; a Default
                // target leaves it alone.
                if (mainPageTab != MyPageTab.Default &&
                    mainPageViewModel.uiState.value.currentPopupType == PopupType.MainPageV2Tutorial
                ) {
                    mainPageViewModel.onDismissPopup()
                }
            }
        }
    }

    /**
     * Opens the deco frame package with the given [obdeNexPackageId].
     */
    private fun openObdeNexPackage(obdeNexPackageId: Long) {
        navigator.stickerEditorIntentFactory.createObdeNexEditorIntent(obdeNexPackageId).also {
            startActivity(it)
        }
    }

    private fun openSettingsScreen() {
        val intent = navigator.settingsIntentFactory.createSettingsIntent()
        startActivity(intent)
    }

    private fun openLoginScreen() {
        val intent = navigator.loginIntentFactory.createLoginIntent(isWebLogin = false)
        startActivity(intent)
    }

    private fun openEditAuthorNameScreen() {
        val intent = navigator.editAuthorNameIntentFactory.createEditAuthorNameIntent()
        startActivity(intent)
    }

    /**
     * Opens the AI sticker style screen with no folder: one is made when a generated sticker goes
     * to the editor.
     */
    private fun openCreateFromAi() {
        startActivity(navigator.lanviLioIntentFactory.createLanviLioIntent(null))
    }

    private fun openLanviLioList(
        lanviLioId: Long,
        origin: StickerListOrigin?
    ) {
        val intent = navigator.lanviLioRouteFactory.createLanviLioIntent(lanviLioId, origin)
        startActivity(intent)
    }

    private fun openLanviLioDetail(lanviLio: LanviLio) {
        val intent = navigator.lanviLioRouteFactory.createEditIntent(lanviLio)
        startActivity(intent)
    }

    private fun openMyInformationInEditMode() {
        val intent = navigator.myInformationIntentFactory.createMyInformationIntent(shouldAutomaticallyEnterEditMode = true)
        startActivity(intent)
    }

    private fun recordReviewTime() {
        // Wall-clock milliseconds; the only caller is the completion listener of the review flow.
        userPreference.reviewDialogLastShownTimestamp = System.currentTimeMillis()
    }

    /**
     * Logs the event of the currently selected main tab.
     */
    private fun logEventForSelectedTab(
        createEvent: () -> AnalyticsEvent,
        myStickersEvent: () -> AnalyticsEvent
    ) {
        // The when covers both MainPageTab entries without an else, so adding an entry stops this
        // compiling; only the selected tab's lambda runs, so the other event is never built.
        val event = when (mainPageViewModel.uiState.value.selectedMainTab) {
            MainPageTab.CREATE -> createEvent()
            MainPageTab.MY_STICKERS -> myStickersEvent()
        }
        trackingUtil.logEvent(event)
    }

    private fun hasPostNotificationPermission(): Boolean {
        // Before API 33 notifications need no runtime permission, so this counts as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true
        }
        return ContextCompat.checkSelfPermission(
            this,
            "android.permission.POST_NOTIFICATIONS"
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPostNotificationPermission(onResult: (() -> Unit)?) {
        // On older versions the callback runs at once, keeping the PostNotification popup from
        // staying open waiting for a result that will never come.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            onResult?.invoke()
            return
        }
        // Stored before launch so the launcher's result callback can invoke and clear it.
        pendingPermissionCallback = onResult
        permissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
    }

    private fun createTabActionHandler(): CreateTabActionHandler {
        // Used only by the V2 screen, where banner clicks are logged; the legacy screen passes
        // openBannerItem directly, without this logging.
        return object : CreateTabActionHandler {
            override fun onBannerItemClick(item: BannerItem) {
                if (FeatureFlags.isMainPageV2Enabled) {
                    trackingUtil.logEvent(TopCreateEvents.onBanner())
                }
                openBannerItem(item)
            }
            override fun onCreateFromAiClick() = this@MainPageActivity.openCreateFromAi()

            override fun onObdeNexPackageItemClick(item: ObdeNexPackageUiModel) {
                trackingUtil.logEvent(TopCreateEvents.onObdeNexPackage(item.id.toLong()))
                openObdeNexPackage(item.id.toLong())
            }

            override fun onReloadObdeNexPackages() {
                trackingUtil.logEvent(TopCreateEvents.onPackageListRefresh())
                obdeNexPackageViewModel.reloadObdeNexPackages(true)
            }
        }
    }

    /**
     * Handles the click action on the given [item].
     */
    private fun openBannerItem(item: BannerItem) {
        // Event banners carry a ready link, while built-in banners resolve theirs from this
        // context; startActivitySafely is used because the link may have no matching activity.
        val link = when (item) {
            is BannerItem.LanEventBannerItem -> item.link
            is BannerItem.BuiltInBannerItem -> item.getLink(this)
        }
        startActivitySafely(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    private fun myPageActionHandler(): MyPageActionHandler {
        // Shared by both screens, so V2-only logging is guarded here by the flag, while navigation
        // and reloads run under either flag.
        return object : MyPageActionHandler {
            override fun onItemClick(itemId: Long) {
                if (FeatureFlags.isMainPageV2Enabled) {
                    trackingUtil.logEvent(SubmittedEvents.onItem())
                }
                val intent = navigator.profileIntentFactory.createProfileIntent(itemId)
                startActivity(intent)
            }
            private fun trackEmptyScreenAction(userStatus: UserStatus) {
                // NotLogin and Unknown log through onSubmittedEmptyRefresh; ReadyForSubmission and
                // SubmissionSuspended log nothing.
                if (!FeatureFlags.isMainPageV2Enabled) return
                when (userStatus) {
                    is UserStatus.SellerNotExist -> {
                        trackingUtil.logEvent(SubmittedEvents.onRegisterSeller())
                    }
                    is UserStatus.EmailNotVerified -> {
                        trackingUtil.logEvent(SubmittedEvents.onVerifyEmail())
                    }
                    is UserStatus.AuthorNameNotExist -> {
                        trackingUtil.logEvent(SubmittedEvents.onSetCreatorName())
                    }
                    is UserStatus.NotLogin,
                    is UserStatus.Unknown -> onSubmittedEmptyRefresh()

                    is UserStatus.ReadyForSubmission, is UserStatus.SubmissionSuspended -> {
                        // No tracking.
                    }
                }
            }

            override fun handleEmptyScreenAction(userStatus: UserStatus) {
                trackEmptyScreenAction(userStatus)
                // Logging runs before the action. For example, EmailNotVerified logs onVerifyEmail
                // under V2 and then reloads the user status; Unknown reloads data only under V2,
                // while ReadyForSubmission and SubmissionSuspended always reload.
                when (userStatus) {
                    is UserStatus.NotLogin -> openLoginScreen()
                    is UserStatus.Unknown -> {
                        if (FeatureFlags.isMainPageV2Enabled) myPageViewModel.loadInitialData()
                    }
                    is UserStatus.EmailNotVerified -> myPageViewModel.reloadUserStatus()
                    is UserStatus.AuthorNameNotExist -> openEditAuthorNameScreen()
                    is UserStatus.SellerNotExist -> openMyInformationInEditMode()
                    is UserStatus.ReadyForSubmission,
                    is UserStatus.SubmissionSuspended -> myPageViewModel.loadInitialData()
                }
            }

            override fun onSubmittedEmptyRefresh() {
                // Logs with no flag check, unlike the other handlers, so it logs on direct calls
                // and when reached from trackEmptyScreenAction.
                trackingUtil.logEvent(SubmittedEvents.onEmptyRefresh())
            }

            override fun onSubmittedSwipeToDelete() {
                if (FeatureFlags.isMainPageV2Enabled) {
                    trackingUtil.logEvent(SubmittedSwipeEvents.onSwipeToDelete())
                }
            }

            override fun onSubmittedPullToRefresh() {
                if (FeatureFlags.isMainPageV2Enabled) {
                    trackingUtil.logEvent(SubmittedSwipeEvents.onPullToRefresh())
                }
            }

            override fun loadNextPackagePage(nextKey: Long) {
                // The key of the next page is forwarded unchanged to the view model's paging call.
                myPageViewModel.loadStickerPackageNextPageData(nextKey)
            }

            override fun refreshPackageList() {
                myPageViewModel.refreshStickerPackages()
            }

            override fun reloadBaseData() {
                myPageViewModel.loadInitialData()
            }

            override fun onItemDeletionConfirmed(itemId: Long) {
                // The deletion event is logged only under V2, but the package is deleted under
                // either flag.
                if (FeatureFlags.isMainPageV2Enabled) trackingUtil.logEvent(DeleteSubmittedDialogEvents.onOk())
                myPageViewModel.deleteStickerPackage(itemId)
            }

            override fun onItemDeletionCanceled(itemId: Long) {
                if (FeatureFlags.isMainPageV2Enabled) trackingUtil.logEvent(DeleteSubmittedDialogEvents.onCancel())
            }

            override fun showAppReviewDialog() {
                // The only entry point to requestAppReview from the screens.
                requestAppReview()
            }
        }
    }

    private fun lanviLioListActionHandler(): LanviLioListActionHandler {
        // Each method logs the V2 event or its legacy counterpart, so exactly one analytics event
        // is sent per call.
        return object : LanviLioListActionHandler {
            override fun onLanviLioItemClick(lanviLio: LanviLio) {
                if (FeatureFlags.isMainPageV2Enabled) {
                    trackingUtil.logEvent(DraftsEvents.onStickerFolder())
                } else {
                    trackingUtil.logEvent(TopMenuActions.stickerFolderAction())
                }

                lanviLioListViewModel.markLanviLioAsViewed(lanviLio)
                openLanviLioDetail(lanviLio)
            }

            override fun onDeleteLanviLio(lanviLio: LanviLio) {
                // Only logs: the folder is deleted in onConfirmDeleteLanviLioItem, after the
                // dialog is confirmed.
                if (FeatureFlags.isMainPageV2Enabled) {
                    trackingUtil.logEvent(DraftsSwipeEvents.onSwipeToDelete())
                } else {
                    trackingUtil.logEvent(TopMenuActions.deleteFolderAction())
                }
            }

            override fun onConfirmDeleteLanviLioItem(lanviLio: LanviLio) {
                if (FeatureFlags.isMainPageV2Enabled) {
                    trackingUtil.logEvent(DeleteFolderDialogEvents.onOk())
                } else {
                    trackingUtil.logEvent(DeleteStickerFolderDialogActions.okAction())
                }

                lanviLioListViewModel.deleteLanviLio(lanviLio)
            }

            override fun onCancelDeleteLanviLioItem(lanviLio: LanviLio) {
                if (FeatureFlags.isMainPageV2Enabled) {
                    trackingUtil.logEvent(DeleteFolderDialogEvents.onCancel())
                } else {
                    trackingUtil.logEvent(DeleteStickerFolderDialogActions.cancelAction())
                }
            }
        }
    }

    /**
     * Tracks the click and opens the gallery for a new temporary sticker group of the given [type].
     */
    private fun onCreateStickerClicked(type: StickerType) {
        // STATIC maps to the still-sticker event and any other type to the animated one, under
        // both the V2 and the legacy event sets.
        if (FeatureFlags.isMainPageV2Enabled) {
            if (type == StickerType.STATIC) {
                trackingUtil.logEvent(TopCreateEvents.onCreateSticker())
            } else {
                trackingUtil.logEvent(TopCreateEvents.onCreateAnimated())
            }
        } else {
            if (type == StickerType.STATIC) {
                trackingUtil.logEvent(TopMenuActions.createSeldaNex())
            } else {
                trackingUtil.logEvent(TopMenuActions.createAnimatedSeldaNex())
            }
        }

        // Launched in lifecycleScope, so if the activity is destroyed before the use case returns,
        // the gallery is not launched.
        lifecycleScope.launch {
            val newLanviLio = createTempLanviLioWithAutoIdUseCase(type)
            galleryNavigator.launchLanviLio(context = this@MainPageActivity, newLanviLio)
        }
    }

    private fun selectDraftsTab() {
        trackingUtil.logEvent(TopCreateEvents.onSeeAllDrafts())
        // The main tab switch animates while the sub tab jumps, so the pager lands directly on
        // DRAFTS as the main pager scrolls.
        mainPageViewModel.selectMainTab(MainPageTab.MY_STICKERS, true)
        mainPageViewModel.selectSubTab(subTab = MyStickersSubTab.DRAFTS, enableAnimation = false)
    }

    private fun onLanviLioCreated(lanviLio: LanviLio) {
        // Logs with the folder's own sticker type before opening its editor.
        trackingUtil.logEvent(TopCreateEvents.onContinueEditingSticker(lanviLio.stickerType))
        openLanviLioDetail(lanviLio)
    }

    /**
     * Verifies the login status of the user and navigates to [openLoginScreen]
     * if the user is logged out.
     */
    private fun verifyLoginStatus() {
        // Skip while the network is not available
        if (!isNetworkAvailable()) return

        // Launch coroutine lifecycle bound
        lifecycleScope.launch {
            // Three outcomes: true for logged in, false for logged out, and null when the status
            // could not be determined, which is only logged.
            val verificationResult = accountManager.verifyLoginStatus()

            when (verificationResult) {
                true -> {
                    Logger2.info("Verified as logged in.")
                    // Sent only after a confirmed login.
                    appEventBus.send(StickerEvent.Idle)
                }

                false -> {
                    Logger2.info("Verified as logged out.")
                    // Starts login on top of this activity without finishing it.
                    openLoginScreen()
                }

                null   -> Logger2.error("Can not identify login status because of error.")
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Under V2 this start event is not logged here.
        if (!FeatureFlags.isMainPageV2Enabled) {
            // Track the user arrives on this Activity.
            trackingUtil.logEvent(TopScreen.viewEvent())
        }

        // Posted on every start and checked when it runs, 300 ms later, so a redirect handled in
        // between suppresses the popup chain.
        mainHandler.postDelayed({
            if (!isActivityActive) {
                mainPageViewModel.showPopupChainIfNeeded(isTutorialAutoScroll)
            }
        }, 300)
    }

    override fun onStop() {
        super.onStop()
        // Cleared so that the next start shows the popup chain again unless another redirect
        // arrives.
        isActivityActive = false
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from any screen this activity started.
        mainPageViewModel.refreshNotification()
        if (FeatureFlags.isObdeNexEnabled) {
            obdeNexPackageViewModel.reloadObdeNexPackages()
        }
    }

    fun requestAppReview() {
        // Uses the Play in-app review API: it requests review info, launches the flow with it, and
        // records the time once the flow completes. A failed request is logged to both loggers
        // with no retry.
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // Review info object
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(this@MainPageActivity, reviewInfo)
                flow.addOnCompleteListener {
                    // Records the time once the review flow has finished.
                    recordReviewTime()
                }
            } else {
                // There was some problem, continue regardless of the result.
                Logger2.error("Failed to obtain app reviewInfo ${task.exception}}")
                // Sends the exception under this activity's log tag, in addition to the plain log
                // line above.
                CompositeLogger.error(
                    task.exception,
                    LogTag.MAIN_PAGE_ACTIVITY,
                    "Failed to obtain app reviewInfo"
                )
            }
        }
    }
}

/*
 * Lays out the main page with Compose: a Scaffold with MainPageV2Header on top,
 * MainPageV2BottomBar below, and a pager of MainPageTab pages between them. Tab taps in the bottom
 * bar and in MyStickersTab first log an AnalyticsEvent through logEvent, then animate the caller's
 * pager to the tab's ordinal, so the page index and the enum order must stay the same. Pages
 * collect their view models' flows with lifecycle awareness, and the Drafts and Submitted pages
 * start their loads from LaunchedEffect when they enter composition.
 */
package mainpage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import analytics2.AnalyticsEvent
import app.lanvilio.LanviLioListScreen
import app.screen.MyStickersScreen.HeaderSection.HeaderEvents
import app.screen.TopCreateScreen.TopCreateSection.TopCreateEvents
import app.theme.PaletteColors
import app.ui.component.LcsAppBar
import caldanor.compose.ui.CreateTab
import caldanor.compose.ui.MainPageMyStickersEmptyDraft
import com.linecorp.caldanor.model.CreateTabActionHandler
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.LanviLioListActionHandler
import com.linecorp.caldanor.model.LanviLioListScreenUiState
import com.linecorp.caldanor.model.MainPageTab
import com.linecorp.caldanor.model.MainPageUiRectState
import com.linecorp.caldanor.model.MainPageUiState
import com.linecorp.caldanor.model.MyPageActionHandler
import com.linecorp.caldanor.model.MyPageUiState
import com.linecorp.caldanor.model.MyStickersSubTab
import com.linecorp.caldanor.model.NotificationIcon
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.viewmodel.LanviLioListViewModel
import com.linecorp.caldanor.model.viewmodel.MainPageViewModel
import com.linecorp.caldanor.model.viewmodel.MyPageViewModel
import com.linecorp.caldanor.model.viewmodel.ObdeNexPackageViewModel
import compose.extension.rippleClickable
import compose.mypage.MyPageScreen
import kotlinx.coroutines.launch
import resources.R

/**
 * The main page: a header with the notice and settings buttons, the page of the selected main tab
 * (Create, My stickers) and a bottom bar that switches between them. My stickers holds its own
 * pager of sub tabs (drafts, submitted). Both pagers belong to the caller, which follows their
 * pages in the view model; pages here follow MainPageTab.entries and MyStickersSubTab.entries.
 */
@Composable
fun MainPageV2Screen(
    mainTabPagerState: PagerState,
    subTabPagerState: PagerState,
    uiRectState: MainPageUiRectState,
    mainPageViewModel: MainPageViewModel,
    obdeNexPackageViewModel: ObdeNexPackageViewModel,
    lanviLioListViewModel: LanviLioListViewModel,
    myPageViewModel: MyPageViewModel,
    myPageActionHandler: MyPageActionHandler,
    isBannerAutoScroll: Boolean,
    onNoticeClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onCreateStickerClick: (StickerType) -> Unit,
    onContinueEditing: (LanviLio) -> Unit,
    onSeeAllDrafts: () -> Unit,
    createTabActionHandler: CreateTabActionHandler,
    lanviLioListActionHandler: LanviLioListActionHandler,
    logEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Collected only while the lifecycle is at least started; until the first value arrives, a
    // default MainPageUiState drives the header's notice icon.
    val mainPageUiState by mainPageViewModel.uiState.collectAsStateWithLifecycle(
        initialValue = MainPageUiState()
    )
    // Bound to this composition, so a tab-switch animation still running when the screen leaves
    // composition is cancelled.
    val scope = rememberCoroutineScope()

    // The main pager gets the Scaffold's paddingValues, so content clears both bars, and user
    // swiping is turned off: the main page changes only through the bottom bar or the caller's
    // pager state.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            MainPageV2Header(
                hasNotification = mainPageUiState.hasNotification,
                onNoticeClick = onNoticeClick,
                onSettingsClick = onSettingsClick,
            )
        },
        bottomBar = {
            MainPageV2BottomBar(
                selectedTab = MainPageTab.entries[mainTabPagerState.currentPage],
                onTabClick = { tab ->
                    when (tab) {
                        // Every tap is logged, even on the tab already shown, before the scroll is
                        // launched; the scroll target is the tab's ordinal, which must equal its
                        // page index.
                        MainPageTab.CREATE -> logEvent(HeaderEvents.onCreateBottomBar())
                        MainPageTab.MY_STICKERS -> logEvent(TopCreateEvents.onMyStickersBottomBar())
                    }
                    scope.launch { mainTabPagerState.animateScrollToPage(tab.ordinal) }
                },
                uiRectState = uiRectState,
            )
        },
        backgroundColor = Color.White,
    ) { paddingValues: PaddingValues ->
        HorizontalPager(
            state = mainTabPagerState,
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
            userScrollEnabled = false,
        ) { page: Int ->
            when (MainPageTab.entries[page]) {
                // The arguments are positional, so their order must match CreateTab's parameters;
                // uiRectState is the same object the bottom bar writes into.
                MainPageTab.CREATE -> CreateTab(
                    obdeNexPackageViewModel,
                    lanviLioListViewModel,
                    uiRectState,
                    isBannerAutoScroll,
                    createTabActionHandler,
                    onCreateStickerClick,
                    onContinueEditing,
                    onSeeAllDrafts,
                    logEvent,
                    Modifier.fillMaxSize(),
                )

                // The sub pager state comes from the caller, so it is not reset when this page
                // leaves composition and the chosen sub tab is kept.
                MainPageTab.MY_STICKERS -> MyStickersTab(
                    subTabPagerState = subTabPagerState,
                    lanviLioListViewModel = lanviLioListViewModel,
                    obdeNexPackageViewModel = obdeNexPackageViewModel,
                    lanviLioListActionHandler = lanviLioListActionHandler,
                    myPageViewModel = myPageViewModel,
                    myPageActionHandler = myPageActionHandler,
                    logEvent = logEvent,
                )
            }
        }
    }
}

/**
 * Top bar: the notice button sits in the navigation slot at the start and the settings button in
 * the actions slot at the end.
 */
@Composable
private fun MainPageV2Header(
    hasNotification: Boolean,
    onNoticeClick: () -> Unit,
    onSettingsClick: () -> Unit,
) {
    // A flat white bar that takes the top app bar window insets, keeping its buttons out of the
    // status bar area.
    LcsAppBar(
        backgroundColor = Color.White,
        navigationIcon = {
            IconButton(
                onClick = onNoticeClick,
                modifier = Modifier.testTag(NotificationIcon.COMPOSE_TEST_TAG),
            ) {
                // hasNotification picks between the unread and the default NotificationIcon, each
                // bringing its own drawable and content description.
                val icon = if (hasNotification) NotificationIcon.Unread else NotificationIcon.Default
                // Color.Unspecified applies no tint, so the notice drawable keeps its own colors.
                Icon(
                    painter = painterResource(id = icon.resId),
                    contentDescription = icon.contentDescription,
                    tint = Color.Unspecified,
                )
            }
        },
        actions = {
            IconButton(onClick = onSettingsClick, modifier = Modifier.testTag("SettingsIcon")) {
                // Unlike the notice icon, the settings drawable is tinted with the primary text
                // color.
                Icon(
                    painter = painterResource(id = R.drawable.ic_settings),
                    contentDescription = null,
                    tint = PaletteColors.primaryText,
                )
            }
        },
        elevation = 0.dp,
        windowInsets = AppBarDefaults.topAppBarWindowInsets,
    )
}

/**
 * One button per main tab. The My stickers button reports its bounds to [uiRectState], where the
 * main page tutorial points at it.
 */
@Composable
private fun MainPageV2BottomBar(
    selectedTab: MainPageTab,
    onTabClick: (MainPageTab) -> Unit,
    uiRectState: MainPageUiRectState,
) {
    // Each tab column gets weight 1, so the 56 dp bar is split into equal cells whatever the
    // number of tabs.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(Color.White),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tabs are drawn in enum order, the same order as the main pager's pages.
        for (tab in MainPageTab.entries) {
            // Drives the icon tint, the label color and the label weight below.
            val selected = tab == selectedTab
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .let {
                        // Placed after weight and fillMaxSize, so the reported rect is the whole
                        // tab cell. It is rewritten in window coordinates each time Compose
                        // reports a new position.
                        if (tab == MainPageTab.MY_STICKERS) {
                            it.onGloballyPositioned { coordinates ->
                                uiRectState.myStickersButtonRect = coordinates.boundsInWindow()
                            }
                        } else {
                            it
                        }
                    }
                    .rippleClickable { onTabClick(tab) }
                    .testTag("MainTab_${tab.name}"),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // The selected tab uses the primary text color and the others the secondary text
                // color, the same for icon and label.
                Icon(
                    painter = painterResource(id = tab.iconRes()),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = if (selected) PaletteColors.primaryText else PaletteColors.textSecondary,
                )
                // The label is also bold only when its tab is selected, at 10 sp.
                Text(
                    text = stringResource(id = tab.titleRes()),
                    color = if (selected) PaletteColors.primaryText else PaletteColors.textSecondary,
                    fontSize = 10.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
    }
}

/**
 * My stickers: a tab row over the sub pager. Drafts is the list of the local sticker folders (swipe
 * to delete, then confirm); Submitted is the submitted-package page of [MyPageScreen].
 */
@Composable
private fun MyStickersTab(
    subTabPagerState: PagerState,
    lanviLioListViewModel: LanviLioListViewModel,
    obdeNexPackageViewModel: ObdeNexPackageViewModel,
    lanviLioListActionHandler: LanviLioListActionHandler,
    myPageViewModel: MyPageViewModel,
    myPageActionHandler: MyPageActionHandler,
    logEvent: (AnalyticsEvent) -> Unit,
) {
    // Scope for the sub tab scroll animations, cancelled together with this composable.
    val scope = rememberCoroutineScope()
    Column(modifier = Modifier.fillMaxSize()) {
        // selectedTabIndex follows the pager's currentPage, so the indicator moves with swipes as
        // well as with taps.
        TabRow(
            selectedTabIndex = subTabPagerState.currentPage,
            backgroundColor = Color.White,
            contentColor = PaletteColors.primaryText,
        ) {
            for (subTab in MyStickersSubTab.entries) {
                // A tab counts as selected when its ordinal equals the current page, which again
                // needs the enum order to match the page order.
                Tab(
                    selected = subTabPagerState.currentPage == subTab.ordinal,
                    onClick = {
                        when (subTab) {
                            // As in the bottom bar, the tap is logged before the animated scroll
                            // starts.
                            MyStickersSubTab.DRAFTS -> logEvent(HeaderEvents.onDraftsTab())
                            MyStickersSubTab.SUBMITTED -> logEvent(HeaderEvents.onSubmittedTab())
                        }
                        scope.launch { subTabPagerState.animateScrollToPage(subTab.ordinal) }
                    },
                    modifier = Modifier.testTag("MyStickersTab_${subTab.name}"),
                    text = {
                        Text(
                            text = stringResource(id = subTab.titleRes()),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    },
                    selectedContentColor = PaletteColors.primaryText,
                    unselectedContentColor = PaletteColors.textSecondary,
                )
            }
        }
        // Unlike the main pager, this one keeps user swiping on, so the sub tabs change by swipe
        // too.
        HorizontalPager(
            state = subTabPagerState,
            modifier = Modifier.fillMaxSize(),
        ) { page: Int ->
            when (MyStickersSubTab.entries[page]) {
                // Drafts page; its view models are the same instances the Create tab receives.
                MyStickersSubTab.DRAFTS -> DraftsPage(
                    lanviLioListViewModel = lanviLioListViewModel,
                    obdeNexPackageViewModel = obdeNexPackageViewModel,
                    actionHandler = lanviLioListActionHandler,
                )

                MyStickersSubTab.SUBMITTED -> {
                    // Collected only while the Submitted page is composed; MyPageUiState.Loading
                    // is shown until the first value arrives.
                    val myPageUiState by myPageViewModel.uiState
                        .collectAsStateWithLifecycle(initialValue = MyPageUiState.Loading)
                    // Zero padding, because the main pager already takes the Scaffold's padding.
                    MyPageScreen(
                        myPageUiState,
                        myPageActionHandler,
                        myPageViewModel.effect,
                        PaddingValues(0.dp),
                        Modifier.fillMaxSize(),
                        submitted = true,
                    )
                    // Keyed on Unit, so loadInitialData runs once each time this page enters
                    // composition, not on recompositions, and again whenever the pager composes it
                    // anew.
                    LaunchedEffect(Unit) {
                        myPageViewModel.loadInitialData()
                    }
                }
            }
        }
    }
}

/**
 * Drafts sub page: starts the folder list load and shows either the empty-draft placeholder or the
 * list.
 */
@Composable
private fun DraftsPage(
    lanviLioListViewModel: LanviLioListViewModel,
    obdeNexPackageViewModel: ObdeNexPackageViewModel,
    actionHandler: LanviLioListActionHandler,
) {
    // Until the flow emits, a default LanviLioListScreenUiState decides between the placeholder
    // and the list.
    val uiState by lanviLioListViewModel.lanviLioListUiState
        .collectAsStateWithLifecycle(initialValue = LanviLioListScreenUiState())
    // This overload takes no initial value, so uiState must be a StateFlow, whose current value is
    // used from the first frame.
    val obdeNexPackagesUiState by obdeNexPackageViewModel.uiState.collectAsStateWithLifecycle()
    Box(modifier = Modifier.fillMaxSize()) {
        // With no sticker groups, the placeholder fills the page instead of the list.
        if (uiState.stickerGroups.isEmpty()) {
            MainPageMyStickersEmptyDraft(Modifier.fillMaxSize())
        } else {
            // The list without its banner and deco-frame sections: only the folders, newest first
            // as the view model orders them, each swiped away to the delete dialog.
            LanviLioListScreen(
                uiState,
                obdeNexPackagesUiState,
                false,
                {},
                actionHandler::onLanviLioItemClick,
                actionHandler::onDeleteLanviLio,
                actionHandler::onConfirmDeleteLanviLioItem,
                actionHandler::onCancelDeleteLanviLioItem,
                {},
                {},
                lanviLioListViewModel.lanviLioListEffect,
                PaddingValues(0.dp),
                Modifier.fillMaxSize(),
                isDeleteMode = true,
            )
        }
    }
    // Outside the Box, so the load starts whichever branch is shown; keyed on Unit, it runs again
    // only when the page re-enters composition.
    LaunchedEffect(Unit) {
        lanviLioListViewModel.loadLanviLioList()
    }
}

/**
 * These when expressions list every entry with no else, so a new MainPageTab or MyStickersSubTab
 * entry does not compile until it has its resources.
 */
private fun MainPageTab.titleRes(): Int = when (this) {
    MainPageTab.CREATE -> R.string.main_page_tab_create
    MainPageTab.MY_STICKERS -> R.string.main_page_tab_my_stickers
}

/**
 * Icon for each main tab, drawn above its title in the bottom bar.
 */
private fun MainPageTab.iconRes(): Int = when (this) {
    MainPageTab.CREATE -> R.drawable.main_page_tab_create
    MainPageTab.MY_STICKERS -> R.drawable.main_page_tab_my_stickers
}

private fun MyStickersSubTab.titleRes(): Int = when (this) {
    MyStickersSubTab.DRAFTS -> R.string.my_stickers_tab_drafts
    MyStickersSubTab.SUBMITTED -> R.string.my_stickers_tab_submitted
}

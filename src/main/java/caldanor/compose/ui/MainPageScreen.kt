/*
 * Builds the main screen: a scaffold with an app bar, a tab row, a centred docked button for
 * creating sticker groups, and a horizontal pager with one page per MainTab value. The tab row and
 * the pager share the caller's PagerState. A tab click animates the pager, and the pager's current
 * page drives which tab is selected. Each page collects its own view model's state with a default
 * value and asks that view model to load data when the page is composed. Tab switches and the
 * delete actions also report analytics markers through onMarkerClick.
 */
package caldanor.compose.ui

import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.FabPosition
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.linecorp.caldanor.model.BannerItem
import com.linecorp.caldanor.model.MainPageUiState
import com.linecorp.caldanor.model.MyPageActionHandler
import com.linecorp.caldanor.model.MyPageUiState
import com.linecorp.caldanor.model.NotificationIcon
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.LanviLioListScreenUiState
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.viewmodel.ObdeNexPackagesUiState
import com.linecorp.caldanor.model.viewmodel.MainPageViewModel
import com.linecorp.caldanor.model.viewmodel.MyPageViewModel
import com.linecorp.caldanor.model.viewmodel.LanviLioListViewModel
import app.ui.component.LcsAppBar
import ralledor.ObdeNexPackageUiModel
import app.theme.PaletteColors
import compose.extension.rippleClickable as appClickable
import app.sticker.fab.CreatingAnimatedStickerFABItem as AnimationStickerTypeItem
import app.sticker.fab.CreatingStaticStickerFABItem as StaticStickerTypeItem
import kotlinx.coroutines.launch
import analytics2.AnalyticsEvent as Marker
import compose.mypage.MyPageScreen
import resource.R
import app.lanvilio.LanviLioListScreen
import app.sticker.tab.MainTab
import app.theme.dividerColor as fabDividerColor
import app.theme.PaletteColors.textSecondary as unselectedTabTextColor
import tracking.Markers

/**
 * A 100 ms tween whose LinearOutSlowInEasing starts fast and slows down as it reaches the target
 * value.
 */
private val pagerAnimationSpec: TweenSpec<Float> = TweenSpec(
    durationMillis = 100,
    easing = LinearOutSlowInEasing,
)

/**
 * The caller owns pagerState, so it can read or set the current page from outside. Most callbacks
 * are passed straight through to the pages, and onMarkerClick defaults to a no-op when the caller
 * does not track analytics.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun MainPageScreen(
    mainPageViewModel: MainPageViewModel,
    pagerState: PagerState,
    onNotificationCenterClick: () -> Unit,
    onSettingClick: () -> Unit,
    lanviLioListViewModel: LanviLioListViewModel,
    onCreateLanviLioClick: (StickerType) -> Unit,
    isNotificationEnabled: Boolean,
    onBannerItemClick: (BannerItem) -> Unit,
    onLanviLioItemClick: (LanviLio) -> Unit,
    onConfirmDeleteLanviLioItem: (LanviLio) -> Unit,
    obdeNexPackagesUiState: ObdeNexPackagesUiState,
    onRefreshObdeNexPackageButtonClick: () -> Unit,
    onObdeNexPackageItemClick: (ObdeNexPackageUiModel) -> Unit,
    myPageViewModel: MyPageViewModel,
    myPageActionHandler: MyPageActionHandler,
    modifier: Modifier = Modifier,
    onMarkerClick: (Marker) -> Unit = {},
) {
    // Until the view model's flow emits, the default MainPageUiState supplies hasNotification.
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // badge state can lag while the screen is in the background.
    val mainPageUiState by mainPageViewModel.uiState.collectAsStateWithLifecycle(
        initialValue = MainPageUiState()
    )
    // animateScrollToPage is a suspend function, so tab clicks need a scope. This scope is
    // cancelled when MainPageScreen leaves composition, which also cancels any running page
    // animation.
    val scope = rememberCoroutineScope()

    // The delete button and the dialog's cancel only send markers. Only confirm forwards the group
    // to onConfirmDeleteLanviLioItem, after its marker. The pager gets the scaffold's padding
    // to apply inside the pages and consumes those insets so nested inset handling does not add
    // them again.
    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        modifier = modifier.fillMaxSize(),
        topBar = {
            Column {
                // Passing the top app bar insets lets the bar pad itself below the status bar;
                // MainPageAppBar's own default is zero insets.
                MainPageAppBar(
                    hasNotification = mainPageUiState.hasNotification,
                    onNotificationCenterClick = onNotificationCenterClick,
                    onSettingClick = onSettingClick,
                    windowInsets = AppBarDefaults.topAppBarWindowInsets,
                )
                // TabRow places its indicator by the order in which the tabs are emitted. Each
                // MainTab's pageIndex must therefore equal its position in MainTab.values(), or
                // the indicator and the selected flags disagree.
                TabRow(
                    selectedTabIndex = pagerState.currentPage,
                    modifier = Modifier
                        .padding(top = 1.dp)
                        .height(48.dp),
                    backgroundColor = PaletteColors.background,
                ) {
                    // Tabs are emitted in enum declaration order, so adding a MainTab value adds a
                    // tab here and a page in MainTab.values().size below.
                    for (tab in MainTab.values()) {
                        // launch only starts the scroll, and the page changes over later frames.
                        // The check below still sees the page from before the click. For example,
                        // on page 0, tapping the tab with pageIndex 1 sends its marker, while
                        // tapping the tab with pageIndex 0 again scrolls nowhere and sends
                        // nothing.
                        Tab(
                            selected = pagerState.currentPage == tab.pageIndex,
                            onClick = {
                                scope.launch { pagerState.animateScrollToPage(tab.pageIndex) }
                                // 다른 탭으로 이동할 때만 마커 전송
                                if (pagerState.currentPage != tab.pageIndex) {
                                    // Each tab maps to its own click marker, so a new MainTab
                                    // value needs its own branch here.
                                    when (tab) {
                                        // Sent when the user moves to the LanviLio tab from
                                        // another page.
                                        MainTab.LanviLio -> onMarkerClick(Markers.MainPage.Click.lanviLioTab())
                                        // Sent when the user moves to the MyPage tab from another
                                        // page.
                                        MainTab.MyPage -> onMarkerClick(Markers.MainPage.Click.myPageTab())
                                    }
                                }
                            },
                            text = {
                                Text(
                                    text = stringResource(tab.titleResId),
                                    style = TextStyle(
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.Bold,
                                        lineHeight = 22.sp,
                                    ),
                                )
                            },
                            selectedContentColor = PaletteColors.black,
                            unselectedContentColor = unselectedTabTextColor,
                        )
                    }
                }
            }
        },
        bottomBar = {},
        floatingActionButton = {
            MainPageFloatingActionButton(
                onCreateLanviLioClick = onCreateLanviLioClick
            )
        },
        floatingActionButtonPosition = FabPosition.Center,
        isFloatingActionButtonDocked = true,
        backgroundColor = colorResource(R.color.screen_background),
        content = { paddingValues: PaddingValues ->
            MainPageTabPager(
                pagerState = pagerState,
                lanviLioListViewModel = lanviLioListViewModel,
                obdeNexPackagesUiState = obdeNexPackagesUiState,
                isNotificationEnabled = isNotificationEnabled,
                onBannerItemClick = onBannerItemClick,
                onLanviLioItemClick = onLanviLioItemClick,
                onDeleteLanviLioItemClick = {
                    onMarkerClick(Markers.MainPage.Click.deleteLanviLio())
                },
                onConfirmDeleteLanviLioItem = { lanviLio ->
                    onMarkerClick(Markers.LanviLioList.DeleteDialog.confirm())
                    onConfirmDeleteLanviLioItem(lanviLio)
                },
                onCancelDeleteLanviLioItem = {
                    onMarkerClick(Markers.LanviLioList.DeleteDialog.cancel())
                },
                onRefreshObdeNexPackageButtonClick = onRefreshObdeNexPackageButtonClick,
                onObdeNexPackageItemClick = onObdeNexPackageItemClick,
                myPageViewModel = myPageViewModel,
                myPageActionHandler = myPageActionHandler,
                paddingValues = paddingValues,
                modifier = Modifier.consumeWindowInsets(paddingValues),
            )
        }
    )
}

/**
 * Maps each pager page to its screen through MainTab.fromPageIndex. The scaffold padding is passed
 * into each screen to apply inside its content, rather than being applied here as a modifier.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
private fun MainPageTabPager(
    pagerState: PagerState,
    lanviLioListViewModel: LanviLioListViewModel,
    obdeNexPackagesUiState: ObdeNexPackagesUiState,
    isNotificationEnabled: Boolean,
    onBannerItemClick: (BannerItem) -> Unit,
    onLanviLioItemClick: (LanviLio) -> Unit,
    onDeleteLanviLioItemClick: (LanviLio) -> Unit,
    onConfirmDeleteLanviLioItem: (LanviLio) -> Unit,
    onCancelDeleteLanviLioItem: (LanviLio) -> Unit,
    onRefreshObdeNexPackageButtonClick: () -> Unit,
    onObdeNexPackageItemClick: (ObdeNexPackageUiModel) -> Unit,
    myPageViewModel: MyPageViewModel,
    myPageActionHandler: MyPageActionHandler,
    paddingValues: PaddingValues,
    modifier: Modifier = Modifier,
) {
    // The page count equals the number of MainTab values, so page indices run from 0 to size minus
    // 1 and each must resolve through fromPageIndex.
    HorizontalPager(
        count = MainTab.values().size,
        modifier = modifier,
        state = pagerState,
    ) { page: Int ->
        when (MainTab.fromPageIndex(page)) {
            // The LanviLio page shows the sticker group list together with the ObdeNex package
            // state passed from the caller.
            MainTab.LanviLio -> {
                // Until the flow emits, an empty LanviLioListScreenUiState is shown, so the
                // list must render that default without errors.
                val lanviLioListScreenUiState by lanviLioListViewModel.lanviLioListUiState
                    .collectAsStateWithLifecycle(initialValue = LanviLioListScreenUiState())
                // The arguments are positional, and four of the callbacks share the type
                // (LanviLio) -> Unit. Reordering this call or LanviLioListScreen's parameters
                // would still compile but would wire the delete, confirm and cancel actions to the
                // wrong handlers.
                LanviLioListScreen(
                    lanviLioListScreenUiState,
                    obdeNexPackagesUiState,
                    isNotificationEnabled,
                    onBannerItemClick,
                    onLanviLioItemClick,
                    onDeleteLanviLioItemClick,
                    onConfirmDeleteLanviLioItem,
                    onCancelDeleteLanviLioItem,
                    onRefreshObdeNexPackageButtonClick,
                    onObdeNexPackageItemClick,
                    lanviLioListViewModel.lanviLioListEffect,
                    paddingValues,
                    Modifier.fillMaxSize(),
                )
                // 페이지 진입 시 데이터 로딩
                LaunchedEffect(Unit) {
                    // LaunchedEffect(Unit) runs each time this page enters composition. If the
                    // pager disposes the page while it is off screen and later composes it again,
                    // the data is loaded again.
                    lanviLioListViewModel.loadLanviLioListScreenData()
                }
            }

            // The MyPage page shows the user's own page, with actions handled by
            // myPageActionHandler.
            MainTab.MyPage -> {
                // MyPageUiState.Loading is shown until the view model's flow emits its first
                // value.
                val myPageUiState by myPageViewModel.uiState
                    .collectAsStateWithLifecycle(initialValue = MyPageUiState.Loading)
                // The arguments are positional, so their order must follow MyPageScreen's
                // parameter list. The effect flow is passed as-is for the screen to collect
                // one-off events.
                MyPageScreen(
                    myPageUiState,
                    myPageActionHandler,
                    myPageViewModel.effect,
                    paddingValues,
                    Modifier.fillMaxSize(),
                )
                // 페이지 진입 시 데이터 로딩
                LaunchedEffect(Unit) {
                    // As on the LanviLio page, this runs whenever the page is composed again, not
                    // only on the first visit.
                    myPageViewModel.loadInitialData()
                }
            }
        }
    }
}

/**
 * Draws the top bar with a notification button on the navigation side, an empty title and a
 * settings button on the action side. By default it uses zero insets, so a caller must pass insets
 * for the bar to clear the status bar.
 */
@Composable
private fun MainPageAppBar(
    hasNotification: Boolean,
    onNotificationCenterClick: () -> Unit,
    onSettingClick: () -> Unit,
    windowInsets: WindowInsets = WindowInsets(0, 0, 0, 0),
) {
    // The elevation of 1 dp gives the bar a thin shadow above the tab row, which sits 1 dp lower.
    LcsAppBar(
        backgroundColor = PaletteColors.background,
        navigationIcon = {
            IconButton(
                onClick = onNotificationCenterClick,
                modifier = Modifier
                    .size(dimensionResource(R.dimen.app_bar_icon_size))
                    .testTag("NotificationIcon"),
            ) {
                // An unread notification switches to the Unread icon, which supplies both the
                // drawable and its content description.
                val icon = if (hasNotification) NotificationIcon.Unread else NotificationIcon.Default

                // The tint is forced to white whichever icon is chosen.
                Icon(
                    painter = painterResource(id = icon.resId),
                    contentDescription = icon.contentDescription,
                    tint = PaletteColors.white,
                )
            }
        },
        title = {},
        actions = {
            IconButton(
                onClick = onSettingClick,
                modifier = Modifier.size(dimensionResource(R.dimen.app_bar_icon_size)),
            ) {
                // With a null content description, screen readers get no label from this icon.
                Icon(
                    painter = painterResource(id = R.drawable.ic_settings),
                    contentDescription = null,
                )
            }
        },
        elevation = 1.dp,
        windowInsets = windowInsets,
    )
}

/**
 * 정적/애니메이션 스티커 그룹 생성 버튼
 */
@Composable
private fun MainPageFloatingActionButton(onCreateLanviLioClick: (StickerType) -> Unit) {
    // The Box takes its size from the foreground Row, because children sized with matchParentSize
    // do not count toward the Box's size. The background Row then stretches to exactly that size
    // behind the items.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
    ) {
        // 배경과 스티커 타입별 클릭 영역
        Row(
            modifier = Modifier
                .matchParentSize()
                .shadow(8.dp, RoundedCornerShape(8.dp))
                .background(PaletteColors.background),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The left half of the button sends StickerType.STATIC, which lines up with the static
            // item drawn on the left at 349.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .appClickable { onCreateLanviLioClick(StickerType.STATIC) },
            )
            // A 1 by 18 dp divider, centred vertically between the two click areas.
            Spacer(
                modifier = Modifier
                    .size(1.dp, 18.dp)
                    .background(fabDividerColor),
            )
            // The right half of the button sends StickerType.ANIMATION, which lines up with the
            // animated item drawn on the right at 350.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .appClickable { onCreateLanviLioClick(StickerType.ANIMATION) },
            )
        }
        // 클릭 영역 위에 그려지는 버튼 내용
        Row {
            // Both items take equal weight, so each covers one half of the button, above the click
            // area with the matching sticker type.
            StaticStickerTypeItem(true, Modifier.weight(1f))
            // The animated sticker item fills the right half, over the area that sends ANIMATION.
            AnimationStickerTypeItem(false, Modifier.weight(1f))
        }
    }
}

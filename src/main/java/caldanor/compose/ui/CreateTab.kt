/*
 * Builds the scrollable create tab from two view models. CreateTab collects their flows as
 * lifecycle-aware state, starts the initial loads once, and hands plain values and callbacks to
 * CreateTabContent, which lays out the sections. Feature flags decide which sections are shown and
 * which loads run. isObdeNexAvailable must read the same in both functions, because
 * CreateTabContent requires a non-null deco-frame state whenever it is true. Window bounds of two
 * sections are written back into the shared MainPageUiRectState, and clicks go to the action
 * handler or to the caller's lambdas.
 */
package caldanor.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.lanvilio.BannerPager as BannerList

import ralledor.obdeNexPackagesSection as DecoFramePackageSection
import ralledor.ObdeNexPackageUiModel
import com.linecorp.caldanor.model.BannerItem
import com.linecorp.caldanor.model.LanriTroSectionUiState
import com.linecorp.caldanor.model.CreateTabActionHandler
import com.linecorp.caldanor.model.MainPageUiRectState
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.LanviLioListScreenUiState
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.viewmodel.ObdeNexPackageViewModel
import com.linecorp.caldanor.model.viewmodel.ObdeNexPackagesUiState
import com.linecorp.caldanor.model.viewmodel.LanviLioListViewModel
import com.linecorp.caldanor.model.viewmodel.shouldShowObdeNexPackageUiSection

import lanritro.LanriTroSection

import app.sticker.section.CreateFromAiSection as CreateFromAISection
import app.sticker.section.CreateOneByOneSection

import effect.LifecycleOnStartEffect

import app.camera.FeatureFlags

import kotlinx.collections.immutable.PersistentList

import analytics2.AnalyticsEvent as LogEvent

import app.screen.TopCreateScreen

@Composable
fun CreateTab(
    obdeNexPackageViewModel: ObdeNexPackageViewModel,
    lanviLioListViewModel: LanviLioListViewModel,
    uiRectState: MainPageUiRectState,
    autoScroll: Boolean,
    createTabActionHandler: CreateTabActionHandler,
    onCreateLanviLioClick: (StickerType) -> Unit,
    onLanriTroLanviLioClick: (LanviLio) -> Unit,
    onLanriTroSeeMoreClick: () -> Unit,
    logEvent: (LogEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // These local helpers read State.value during composition, which subscribes CreateTab to
    // recomposition each time the underlying flow emits a new value.
    fun unwrapLanviLioListState(
        state: State<LanviLioListScreenUiState>
    ): LanviLioListScreenUiState {
        return state.value
    }

    fun unwrapLanriTroState(
        state: State<LanriTroSectionUiState>
    ): LanriTroSectionUiState {
        return state.value
    }

    // When the flag is off, nothing is collected and null is passed down; CreateTabContent skips
    // its deco-frame block under the same flag, so that null is never checked by its require.
    val obdeNexUiState = if (FeatureFlags.isObdeNexAvailable) {
        obdeNexPackageViewModel.uiState.collectAsStateWithLifecycle(
            initialValue = ObdeNexPackagesUiState.Loading
        )
    } else {
        null
    }

    // Until the first emission, the default LanviLioListScreenUiState() supplies both the banner
    // list and the banner auto-scroll interval.
    val lanviLioListStateUi = lanviLioListViewModel.lanviLioListUiState.collectAsStateWithLifecycle(
        initialValue = LanviLioListScreenUiState()
    )
    val lanriTroSectionUiState = lanviLioListViewModel.lanriTroSectionUiState
        .collectAsStateWithLifecycle(initialValue = LanriTroSectionUiState())

    CreateTabContent(
        obdeNexPackagesUiState = obdeNexUiState?.value,
        bannerItems = unwrapLanviLioListState(lanviLioListStateUi).banners,
        onBannerItemClick = createTabActionHandler::onBannerItemClick,
        onCreateLanviLioClick = onCreateLanviLioClick,
        onRetryLoadDecoFrames = createTabActionHandler::onReloadObdeNexPackages,
        onObdeNexItemClick = createTabActionHandler::onObdeNexPackageItemClick,
        onCreateFromAiClick = createTabActionHandler::onCreateFromAiClick,
        lanriTroSectionUiState = unwrapLanriTroState(lanriTroSectionUiState),
        onLanriTroLanviLioClick = onLanriTroLanviLioClick,
        onLanriTroSeeMoreClick = onLanriTroSeeMoreClick,
        onObdeNexSectionRect = { rect ->
            uiRectState.obdeNexPackageSectionRect = rect
        },
        onCreateOneByOneSectionRect = { rect ->
            uiRectState.createOneByOneSectionRect = rect
        },
        modifier = modifier,
        isAutoScrollEnable = autoScroll,
        autoScrollIntervalTimeMillis = unwrapLanviLioListState(lanviLioListStateUi).bannerAutoScrollIntervalTimeMillis,
    )

    // Keyed on Unit, this block runs when CreateTab enters composition, not on recomposition. It
    // runs again only if CreateTab leaves and re-enters composition. Banners always load, and the
    // other two loads follow only under their flags.
    LaunchedEffect(Unit) {
        lanviLioListViewModel.loadBannerItems()
        if (FeatureFlags.isObdeNexAvailable) {
            obdeNexPackageViewModel.reloadObdeNexPackages()
        }
        if (FeatureFlags.isEditableLanviLioAvailable) {
            lanviLioListViewModel.loadLanviLioList()
        }
    }

    // Logs the create-screen view event through logEvent, with timing governed by
    // LifecycleOnStartEffect rather than by composition like the block above.
    LifecycleOnStartEffect {
        logEvent(TopCreateScreen.viewEvent())
    }
}

/**
 * Stateless layout: every value and action comes in as a parameter. The auto-scroll defaults of
 * true and 3000 ms apply only to callers that omit them, and CreateTab always passes both.
 */
@Composable
private fun CreateTabContent(
    obdeNexPackagesUiState: ObdeNexPackagesUiState?,
    bannerItems: PersistentList<BannerItem>,
    onBannerItemClick: (BannerItem) -> Unit,
    onCreateLanviLioClick: (StickerType) -> Unit,
    onRetryLoadDecoFrames: () -> Unit,
    onObdeNexItemClick: (ObdeNexPackageUiModel) -> Unit,
    onCreateFromAiClick: () -> Unit,
    lanriTroSectionUiState: LanriTroSectionUiState,
    onLanriTroLanviLioClick: (LanviLio) -> Unit,
    onLanriTroSeeMoreClick: () -> Unit,
    onObdeNexSectionRect: (Rect) -> Unit,
    onCreateOneByOneSectionRect: (Rect) -> Unit,
    modifier: Modifier = Modifier,
    isAutoScrollEnable: Boolean = true,
    autoScrollIntervalTimeMillis: Long = 3000L,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
    ) {
        // The whole tab scrolls as one column, so section bounds in the window change while
        // scrolling and the onGloballyPositioned callbacks below report new rects.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState()),
        ) {
            BannerList(
                modifier = Modifier
                    .background(Color.White)
                    .padding(bottom = 16.dp),
                items = bannerItems,
                autoScroll = isAutoScrollEnable,
                autoScrollIntervalMillis = autoScrollIntervalTimeMillis,
                onItemClick = onBannerItemClick,
            )

            // Before the first emission, the default LanriTroSectionUiState() decides
            // visibility.
            if (FeatureFlags.isEditableLanviLioAvailable && lanriTroSectionUiState.isVisible) {
                LanriTroSection(
                    uiState = lanriTroSectionUiState,
                    onLanviLioClick = onLanriTroLanviLioClick,
                    onSeeMoreClick = onLanriTroSeeMoreClick
                )
            }

            // The first action creates an ANIMATION sticker and the second a STATIC one.
            CreateOneByOneSection(
                modifier = Modifier
                    .fillMaxWidth()
                    .onGloballyPositioned { layoutCoordinates ->
                        onCreateOneByOneSectionRect(layoutCoordinates.boundsInWindow())
                    },
                onSecondClick = { onCreateLanviLioClick(StickerType.STATIC) },
                onFirstClick = { onCreateLanviLioClick(StickerType.ANIMATION) },
            )

            if (FeatureFlags.isObdeNexAvailable) {
                // Throws IllegalArgumentException if the state is null. CreateTab avoids this by
                // collecting the state under the same flag.
                require(obdeNexPackagesUiState != null)
                // When the section is hidden, no rect is reported, and nothing here clears
                // uiRectState.obdeNexPackageSectionRect, so it keeps the last reported value.
                if (obdeNexPackagesUiState.shouldShowObdeNexPackageUiSection) {
                    DecoFramePackageSection(
                        modifier = Modifier
                            .fillMaxWidth()
                            .onGloballyPositioned { layoutCoordinates ->
                                onObdeNexSectionRect(layoutCoordinates.boundsInWindow())
                            },
                        obdeNexPackagesUiState = obdeNexPackagesUiState,
                        onObdeNexPackageItemClick = onObdeNexItemClick,
                        onReFresh = onRetryLoadDecoFrames,
                        titleFontSize = 15.sp
                    )
                }
            }

            // The AI section is flag-gated like the others but reports no bounds to uiRectState.
            if (FeatureFlags.isCreateFromAiAvailable) {
                CreateFromAISection(
                    modifier = Modifier
                        .fillMaxWidth(),
                    onClick = onCreateFromAiClick,
                )
            }
        }
    }
}

/*
 * Renders the sticker-package preview screen: a scaffold with a white app bar and a body chosen by
 * the Preview UI state, which is a loading view, an error view with reload, or the package preview
 * above a tab-strip mock-up and a Next button. The back button, the Next button and the discard
 * dialog's action each log an analytics event through logEvent before calling their own callback.
 * The close icon only raises the discard-confirmation dialog, whose visibility is the one piece of
 * local state here. A lifecycle observer logs a view event separately from any user action.
 */
package caldanor.compose.ui

import analytics2.AnalyticsEvent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import app.apng2.ApngAnimationController
import app.apng2.AnimationType as ApngPlaybackMode
import app.apng2.rememberApngAnimationController
import com.linecorp.caldanor.model.PriceTier
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel.UiState.Preview
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel.UiState.Preview.Error
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel.UiState.Preview.Loading
import com.linecorp.caldanor.model.viewmodel.PackagingViewModel.UiState.Preview.Main
import screens.CommonErrorScreen as CommonErrorBody
import screens.CommonLoadingScreen as LoadingBody
import app.buttons.ButtonKind
import app.buttons.showActionableAlertDialog
import effect.LifecycleEventObserveEffect
import app.ui.component.LcsAppBarBackButton as BackIconButton
import app.ui.component.LcsAppBarIconButton
import app.ui.component.LcsAppBar
import app.ui.component.LcsBottomButton as PrimaryButton
import res.R
import app.screen.PackagePreviewScreen2
import app.screen.PackagePreviewScreen2.PackagePreviewDetailScreen
import app.sticker.ui.StickerAsyncImage
import app.sticker.ui.StickerPackagePreview
import app.theme.PaletteColors.backgroundSecondary as ScreenBackground
import app.theme.TextStyles

@Composable
fun PackagePreviewScreen(
        uiState: Preview,
        priceTier: PriceTier,
        onNext: () -> Unit,
        onConfirmDiscard: () -> Unit,
        onBack: () -> Unit,
        onReloadClick: () -> Unit,
        logEvent: (AnalyticsEvent) -> Unit,
) {
    // Held in remembered composition state, so it survives recomposition but starts false again
    // whenever the screen re-enters composition; the close icon sets it true and a dismiss request
    // sets it false.
    var showConfirmDialog by remember { mutableStateOf(false) }
    Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                LcsAppBar(
                        backgroundColor = Color.White,
                        navigationIcon = {
                            BackIconButton(
                                    onClick = {
                                        logEvent(PackagePreviewDetailScreen.PackagePreviewActions.previousAction())
                                        onBack()
                                    }
                            )
                        },
                        title = {
                            Text(
                                    text = stringResource(R.string.package_preview_title),
                                    style = TextStyles.appBarTitle
                            )
                        },
                        actions = {
                            LcsAppBarIconButton(
                                    icon = R.drawable.ic_close,
                                    onClick = {
                                        showConfirmDialog = true
                                    }
                            )
                        },
                        elevation = 1.dp,
                        windowInsets = AppBarDefaults.topAppBarWindowInsets,
                )
            },
            backgroundColor = ScreenBackground,
            content = {
                PackagePreviewContent(
                        uiState,
                        onReloadClick,
                        priceTier,
                        logEvent,
                        onNext,
                        it
                )
            },
    )
    // The dialog is emitted after the Scaffold, so it is composed only while the flag is true; the
    // action button logs closeAction and then calls onConfirmDiscard without touching the flag,
    // which onDismissRequest alone clears.
    if (showConfirmDialog) {
        showActionableAlertDialog(
                title = stringResource(R.string.package_preview_discard_title),
                text = stringResource(R.string.package_preview_discard_message),
                actionButtonText = stringResource(R.string.discard),
                onActionClick = {
                    logEvent(PackagePreviewDetailScreen.PackagePreviewActions.closeAction())
                    onConfirmDiscard()
                },
                buttonType = ButtonKind.DangerAction,
                onDismissRequest = { showConfirmDialog = false },
        )
    }

    // Logs the screen view each time the screen starts.
    LifecycleEventObserveEffect {
        // ON_START arrives on first display and again each time the screen returns from the
        // background after ON_STOP, so one visit can log the view event several times.
        if (it == Lifecycle.Event.ON_START) {
            logEvent(PackagePreviewScreen2.viewEvent())
        }
    }
}

/**
 * The last parameter is the Scaffold's inner padding; only the Main branch applies it, so the
 * loading and error bodies are drawn without that offset.
 */
@Composable
private fun PackagePreviewContent(uiState: Preview, onReloadClick: () -> Unit, tier: PriceTier, logEvent: (AnalyticsEvent) -> Unit, onNextClick: () -> Unit, it: PaddingValues) {
    // Loading and Error are matched by equality and Main by type check, because only Main carries
    // the package data read below.
    when (uiState) {
        Loading -> LoadingBody()
        Error -> CommonErrorBody(onReloadClick)
        is Main -> {
            // Padding is applied before fillMaxSize so the whole column starts below the app bar
            // instead of under it.
            Column(
                    modifier = Modifier.padding(it).fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
            ) {
                // weight(1f) gives the preview all height left after the bottom column is
                // measured, and verticalScroll lets overflowing content scroll, so the tab strip
                // and Next button stay pinned at the bottom whatever the preview's length.
                StickerPackagePreview(
                        stickerPackage = uiState.stickerPackage,
                        stickers = uiState.stickers,
                        campaign = uiState.participatingCampaign,
                        tier = tier,
                        authorNameList = uiState.authorNames,
                        modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                )
                Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top,
                ) {
                    // The tab mock-up gets only the package's sticker type and cover image URL,
                    // not the full sticker list.
                    PreviewStickerTab(
                            uiState.stickerPackage.stickerType,
                            uiState.stickerPackage.imageUrl,
                    )
                    // Next logs nextAction first and then hands off to onNextClick; the two steps
                    // always run in that order on each tap.
                    PrimaryButton(
                            text = stringResource(R.string.next),
                            onClick = {
                                logEvent(PackagePreviewDetailScreen.PackagePreviewActions.nextAction())
                                onNextClick()
                            },
                            modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }
}

/**
 * Draws a white row that imitates a sticker tab strip: two fixed placeholder icons followed by
 * this package's own image, all three sized from the same width and height dimension resources so
 * they line up.
 */
@Composable
private fun PreviewStickerTab(stickerType: StickerType, stickerImageUrl: String) {
    Row(
            modifier = Modifier.fillMaxWidth().background(Color.White),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
    ) {
        Image(
                painter = painterResource(R.drawable.preview_tab_placeholder_first),
                contentDescription = null,
                modifier = Modifier.size(
                        dimensionResource(R.dimen.preview_tab_icon_width),
                        dimensionResource(R.dimen.preview_tab_icon_height)
                )
        )
        Image(
                painter = painterResource(R.drawable.preview_tab_placeholder_second),
                contentDescription = null,
                modifier = Modifier.size(
                        dimensionResource(R.dimen.preview_tab_icon_width),
                        dimensionResource(R.dimen.preview_tab_icon_height)
                )
        )
        Box(
                contentAlignment = Alignment.TopStart,
        ) {
            // A controller is created only for ANIMATION packages, with Started so playback begins
            // as soon as it is shown; every other type passes null and StickerAsyncImage receives
            // no controller.
            val controller: ApngAnimationController? = if (stickerType == StickerType.ANIMATION) {
                rememberApngAnimationController(
                        ApngPlaybackMode.Started
                )
            } else {
                null
            }

            StickerAsyncImage(
                    stickerType,
                    stickerImageUrl,
                    null,
                    modifier = Modifier.size(
                            dimensionResource(R.dimen.preview_tab_icon_width),
                            dimensionResource(R.dimen.preview_tab_icon_height)
                    ),

                    apngController = controller

            )
            // The 16dp badge is placed after the image inside the Box, so it draws on top of it,
            // aligned to the bottom-end corner, marking the package as animated under the same
            // type check used for the controller.
            if (stickerType == StickerType.ANIMATION) {
                Image(
                        painter = painterResource(R.drawable.ic_animation_badge),
                        contentDescription = null,
                        modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .size(16.dp)
                )
            }
        }
    }
}

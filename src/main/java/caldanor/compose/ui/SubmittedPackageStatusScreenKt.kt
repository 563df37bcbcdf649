/*
 * Shows the status of a submitted sticker package from a view-model UiState and hands user
 * gestures outward through callbacks, logging an analytics event first for the back, store,
 * resubmit and bottom-button taps. SubmittedPackageStatusScreen chooses between a loading screen,
 * an error screen with reload, and the main content. It also adds a Store or Resubmit button to
 * the top bar and a bottom action button driven by statusAction. The only state kept here is
 * whether the release confirmation dialog is open: the ReleaseToSale button sets it and the
 * dialog's dismiss callback clears it. A full loading dialog covers everything while
 * isHandlingUiEvent is true.
 */
package caldanor.compose.ui

import analytics2.AnalyticsEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.linecorp.caldanor.model.StatusAction
import com.linecorp.caldanor.model.StickerPackageInfo
import com.linecorp.caldanor.model.getActionEvent
import com.linecorp.caldanor.model.viewmodel.SubmittedPackageStatusViewModel
import app.ui.component.FullLoadingDialog
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import app.buttons.ButtonKind
import app.buttons.showActionableAlertDialog
import compose.extension.rippleClickable
import app.sticker.ui.StickerPackagePreview
import screens.CommonErrorScreen
import screens.CommonLoadingScreen
import app.theme.TextStyles
import app.theme.PaletteColors.primaryColor as accentColor
import app.theme.PaletteColors.weak as neutralColor
import app.theme.PaletteColors.backgroundSecondary as screenBackgroundColor
import app.theme.PaletteColors.textSecondary as subTextColor
import app.screen.PackageStatusScreen.PackageStatusDetailScreen.PackageStatusActions
import caldanor.R

/**
 * All data comes from uiState, and every outcome leaves through a callback, so the caller owns
 * navigation and the view-model calls.
 */
@Composable
internal fun SubmittedPackageStatusScreen(
    uiState: SubmittedPackageStatusViewModel.UiState,
    onBackClick: () -> Unit,
    onReloadClick: () -> Unit,
    onStoreClick: (String) -> Unit,
    confirmRelease: () -> Unit,
    onShareClick: (String) -> Unit,
    onResubmitFaqClick: () -> Unit,
    onOpenRejectionMessageThreadPageClick: () -> Unit,
    onScheduleSaleClick: () -> Unit,
    onCancelScheduledSaleClick: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
    scaffoldState: ScaffoldState = rememberScaffoldState(),
) {
    // This is null when either stickerPackageInfo or stickerPackage is null. Both the top-bar
    // Store button and the Share action read it.
    val shareLink = uiState.stickerPackageInfo?.stickerPackage?.webStorePermalink
    // It is held with remember, so it only lasts while this composable stays in composition.
    var isReleaseDialogShown by remember { mutableStateOf(false) }
    val textButtonStyle = TextStyles.plainText15.copy(color = neutralColor)
    // A null statusAction means no bottom button. It also selects the padding layout further down
    // through isActionButtonShown.
    val statusAction = uiState.stickerPackageInfo?.statusAction
    val isActionButtonShown = statusAction != null

    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        modifier = modifier,
        scaffoldState = scaffoldState,
        topBar = {
            LcsAppBar(
                backgroundColor = Color.White,
                navigationIcon = {
                    LcsAppBarBackButton(
                        onClick = {
                            logEvent(PackageStatusActions.backAction())
                            onBackClick()
                        },
                    )
                },
                title = {
                    Text(text = stringResource(R.string.sticker_status))
                },
                actions = {
                    if (!shareLink.isNullOrEmpty() && uiState.stickerPackageInfo.isReadyForSale) {
                        // stickerPackageInfo above is non-null, because a non-empty
                        // shareLink only comes from a non-null stickerPackageInfo. Store wins over
                        // Resubmit when both would apply.
                        TextButton(
                            onClick = {
                                logEvent(PackageStatusActions.storeAction())
                                onStoreClick(shareLink)
                            }
                        ) {
                            Text(
                                text = stringResource(R.string.title_store),
                                style = textButtonStyle
                            )
                        }
                    } else if (uiState.stickerPackageInfo?.isRejected == true) {
                        // This is reached only when the Store condition failed, so a rejected
                        // package that is also ready for sale with a link shows Store instead.
                        TextButton(
                            onClick = {
                                logEvent(PackageStatusActions.resubmitAction())
                                onResubmitFaqClick()
                            }
                        ) {
                            // The label is kept to one line with an ellipsis so it cannot grow the
                            // app bar's action area.
                            Text(
                                text = stringResource(R.string.resubmit),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = textButtonStyle
                            )
                        }
                    }
                },
                elevation = 1.dp,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
            )
        },
        bottomBar = {
            if (statusAction != null) {
                // statusAction is a local val, so it is smart-cast to non-null inside this block.
                SubmittedPackageBottomButton(
                    statusAction,
                    {
                        // The event is logged before dispatching. stickerPackageInfo is non-null
                        // here because statusAction was read from it through a safe call and is
                        // non-null.
                        logEvent(
                            statusAction.getActionEvent(
                                uiState.stickerPackageInfo.stickerPackage.stickerType
                            )
                        )
                        // Each action maps to exactly one outcome; if an action is added, its
                        // colour also needs a case in SubmittedPackageBottomButton.
                        when (statusAction) {
                            StatusAction.ScheduleToSale -> {
                                onScheduleSaleClick()
                            }

                            StatusAction.CancelScheduledSale -> {
                                onCancelScheduledSaleClick()
                            }

                            StatusAction.OpenRejectionMessagePage -> {
                                onOpenRejectionMessageThreadPageClick()
                            }

                            StatusAction.Share -> {
                                // With no share link the tap is still logged but nothing else
                                // happens.
                                shareLink?.let { onShareClick(it) }
                            }

                            StatusAction.ReleaseToSale -> {
                                // Release is not confirmed directly. It only opens
                                // ReleaseAlertDialog, whose confirm button calls confirmRelease.
                                isReleaseDialogShown = true
                            }
                        }
                    }
                )
            }
        },
        backgroundColor = screenBackgroundColor,
    ) { paddings ->
        when {
            // Loading is checked first, so a spinner shows even if a previous stickerPackageInfo
            // is still present.
            uiState.isContentLoading -> {
                CommonLoadingScreen()
            }

            uiState.stickerPackageInfo == null -> {
                // A null package after loading counts as an error; reload is the only way out
                // besides back.
                CommonErrorScreen(
                    onReloadClick
                )
            }

            else -> {
                // stickerPackageInfo is non-null here: the null case is caught by the branch above.
                SubmittedPackageScreenMainContent(
                    info = uiState.stickerPackageInfo,
                    // The bottom button already covers the navigation bar; otherwise the content has to keep clear of it.
                    paddings = if (isActionButtonShown) {
                        // With the bottom button shown, the button's own navigationBarsPadding
                        // already clears the system bar, so the preview needs no extra bottom
                        // space.
                        PaddingValues(0.dp)
                    } else {
                        // Without a button, the preview's bottom padding equals the navigation bar
                        // height, so the last content can scroll clear of the bar.
                        WindowInsets.navigationBars.asPaddingValues()
                    },
                    modifier = Modifier
                        .padding(
                            if (!isActionButtonShown) {
                                // Without a button only the scaffold's top padding is applied, so
                                // content draws down under the navigation bar. For example, with a
                                // 56dp top bar and a 48dp navigation bar, the content is offset
                                // 56dp from the top, and the preview ends with 48dp of padding.
                                PaddingValues(top = paddings.calculateTopPadding(), bottom = 0.dp)
                            } else {
                                // With a button, the full scaffold paddings keep the content
                                // between the top bar and the bottom button.
                                paddings
                            }
                        )
                        .fillMaxSize(),
                )

                if (isReleaseDialogShown) {
                    // A missing showcase flag is treated as true, which selects the "can addition"
                    // text and a normal button.
                    val isClosedToPublicSticker = uiState.stickerPackageInfo
                        .stickerPackage
                        .isShowcased
                        ?.value ?: true

                    // The dialog lives inside the content branch, so it is not drawn during
                    // loading or error even if the flag is still true.
                    ReleaseAlertDialog(
                        isClosedToPublicSticker,
                        { isReleaseDialogShown = false },
                        confirmRelease
                    )
                }
            }
        }
    }

    // This is placed after the Scaffold so it draws on top of the whole screen, including both
    // bars.
    if (uiState.isHandlingUiEvent) {
        FullLoadingDialog()
    }
}

/**
 * One flag chooses both the message and the button kind: true gives the "can addition" text with a
 * NormalAction button, and false gives the "cant addition" text with a DangerAction button.
 */
@Composable
private fun ReleaseAlertDialog(
    isClosedToPublicSticker: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    showActionableAlertDialog(
        onDismissRequest = onDismiss,
        onActionClick = onConfirm,
        title = stringResource(R.string.release),
        text = stringResource(
            if (isClosedToPublicSticker) {
                R.string.sticker_released_to_select_can_addition
            } else {
                R.string.sticker_released_to_select_cant_addition
            }
        ),
        actionButtonText = stringResource(R.string.confirm_release),
        buttonType = if (isClosedToPublicSticker) {
            ButtonKind.NormalAction
        } else {
            ButtonKind.DangerAction
        }
    )
}

/**
 * The paddings are used only as bottom padding under the preview; the outer placement comes from
 * modifier.
 */
@Composable
private fun SubmittedPackageScreenMainContent(
    info: StickerPackageInfo,
    paddings: PaddingValues,
    modifier: Modifier = Modifier,
) {
    val scrollState = rememberScrollState()
    val context = LocalContext.current
    // The inner column takes the remaining height with weight(1f) and scrolls on its own, so only
    // the card and preview scroll.
    Column(modifier = modifier) {
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(scrollState)
        ) {
            // The whole status card is left out when there is no status. The reads below rely
            // on this check.
            if (info.packageStatus != null) {
                // Padding before background acts as an 8dp outer margin showing the screen
                // background. The padding after it is the 25dp by 17dp inner spacing of the white
                // card.
                Column(
                    modifier = Modifier
                        .padding(vertical = 8.dp)
                        .background(color = Color.White)
                        .fillMaxWidth()
                        .padding(vertical = 25.dp, horizontal = 17.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = stringResource(info.packageStatus.stringResId),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        color = colorResource(info.packageStatus.colorResId),
                    )
                    // getStatusDetailText needs a Context, which is why LocalContext is read
                    // above. A null result drops the second line together with its 13dp top gap.
                    val statusDetailText = info.getStatusDetailText(context)
                    if (statusDetailText != null) {
                        Text(
                            statusDetailText,
                            modifier = Modifier.padding(top = 13.dp),
                            fontSize = 14.sp,
                            color = subTextColor,
                            lineHeight = 20.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
            // The preview is always drawn, with or without the status card above it.
            StickerPackagePreview(
                stickerPackage = info.stickerPackage,
                stickers = info.stickerImageList,
                campaign = info.participatingCampaign,
                tier = info.displayPriceTier,
                authorNameList = info.authorNameList,
                modifier = Modifier
                    .padding(bottom = paddings.calculateBottomPadding()),
            )
        }
    }
}

@Composable
private fun SubmittedPackageBottomButton(
    statusAction: StatusAction,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only CancelScheduledSale gets the neutral colour; the other four actions use the accent
    // colour.
    val backgroundColor = when (statusAction) {
        StatusAction.ScheduleToSale -> {
            accentColor
        }

        StatusAction.CancelScheduledSale -> {
            neutralColor
        }

        StatusAction.OpenRejectionMessagePage -> {
            accentColor
        }

        StatusAction.Share -> {
            accentColor
        }

        StatusAction.ReleaseToSale -> {
            accentColor
        }
    }

    // The click handler sits on the Surface, so the whole width is tappable, including the inset
    // area below the label.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .rippleClickable(onClick = onClick),
        shape = RectangleShape,
        color = backgroundColor,
        contentColor = Color.White,
    ) {
        // navigationBarsPadding adds the system-bar inset under the fixed-height box. The button's
        // total height is therefore bottom_button_height plus that inset, which is why the main
        // content adds no bottom inset of its own when the button is shown.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .height(dimensionResource(R.dimen.bottom_button_height)),
            contentAlignment = Alignment.Center,
        ) {
            // The label comes from the action itself, so text and colour both follow statusAction.
            Text(
                text = stringResource(statusAction.textResId),
                style = TextStyles.whiteText16,
            )
        }
    }
}

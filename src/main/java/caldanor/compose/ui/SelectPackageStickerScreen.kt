/*
 * Renders a screen for picking stickers for a package, with the selection held in a
 * SelectStickerScaffoldState that the title counter and both action handlers read. The close icon
 * and the bottom button each call a private extension on the logEvent lambda. That extension sends
 * its analytics event first and only then navigates or opens the discard dialog, so the event is
 * logged no matter which branch follows. The dialog is driven by a remembered local flag: the
 * close path sets it when something is selected, and a dismiss request clears it.
 */
package caldanor.compose.ui

import analytics2.AnalyticsEvent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.collections.immutable.ImmutableList
import com.linecorp.caldanor.model.StickerImage
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarIconButton
import app.ui.component.LcsBottomButton
import app.buttons.ButtonKind
import app.buttons.showActionableAlertDialog
import app.screen.StickerPackageOrder
import resources.R
import app.sticker.ui.SelectStickerScaffold
import app.sticker.ui.SelectStickerScaffoldState
import app.sticker.ui.rememberSelectStickerScaffoldState
import app.theme.PaletteColors.secondaryTextColor
import androidx.compose.material.MaterialTheme

/**
 * The maxCount value is passed to the scaffold state as its count and is also shown as the limit
 * in the title. Navigation happens only through onNext and onBack.
 */
@Composable
fun SelectPackageStickerScreen(
    stickers: ImmutableList<StickerImage>,
    maxCount: Int,
    onNext: (List<StickerImage>) -> Unit,
    onBack: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
) {
    // The stickers and maxCount arguments are passed in when the state is created, and its
    // selectedImages drives the title text and both handlers.
    val scaffoldState: SelectStickerScaffoldState = rememberSelectStickerScaffoldState(
        stickers = stickers,
        count = maxCount,
    )
    // The flag is held with remember, so it keeps its value across recompositions of this screen.
    var isDangerDialogShown by remember {
        mutableStateOf(false)
    }

    // The title shows the selected count, a slash icon and the limit; with 3 selected and maxCount
    // 10 it reads 3 / 10.
    SelectStickerScaffold(
        scaffoldState = scaffoldState,
        colors = MaterialTheme.colors,
        topBar = {
            LcsAppBar(
                backgroundColor = Color.White,
                title = {
                    Text(
                        text = "${scaffoldState.selectedImages.size}",
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Image(
                        painter = painterResource(R.drawable.ic_15c_slash),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(horizontal = 7.dp)
                            .height(12.dp),
                        contentScale = ContentScale.Fit,
                    )
                    Text(
                        text = "$maxCount",
                        color = secondaryTextColor,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                },
                actions = {
                    LcsAppBarIconButton(
                        icon = R.drawable.ic_24_close,
                        onClick = {
                            logEvent.onSelectPackageAction(
                                scaffoldState,
                                showDangerDialog = {
                                    isDangerDialogShown = true
                                },
                                onBack,
                            )
                        },
                    )
                },
                elevation = 1.dp,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
            )
        },
        bottomBar = {
            LcsBottomButton(
                text = stringResource(id = R.string.LINEWCP_13274),
                onClick = {
                    logEvent.onSelectPackageBottomButton(scaffoldState, onNext)
                },
                modifier = Modifier.fillMaxWidth(),
            )
        },
    )

    // Asks before discarding the current selection.
    if (isDangerDialogShown) {
        // A dismiss request hides the dialog by clearing the flag. The action button logs the
        // delete event and leaves through onBack, and the dismiss button only logs the cancel
        // event.
        showActionableAlertDialog(
            onDismissRequest = { isDangerDialogShown = false },
            onActionClick = { logEvent.onDangerDialogConfirm(onBack) },
            title = stringResource(id = R.string.LINEWCP_13271),
            text = stringResource(id = R.string.LINEWCP_13272),
            actionButtonText = stringResource(id = R.string.discard_dialog_confirm),
            dismissButtonText = stringResource(id = R.string.Chat_popup_deletePeriod_cancel),
            dismissAction = { logEvent.onDangerDialogCancel() },
            buttonType = ButtonKind.DangerAction,
        )
    }
}

// Leaves at once when nothing is selected, otherwise asks for confirmation first.
private fun ((AnalyticsEvent) -> Unit).onSelectPackageAction(
    scaffoldState: SelectStickerScaffoldState,
    showDangerDialog: () -> Unit,
    onBack: () -> Unit,
) {
    // The receiver is the logEvent lambda, so this sends the close event before the branch below,
    // whether or not the dialog appears.
    this(
        StickerPackageOrder.StickerPackageOrderPage.StickerPackageOrderButtons.closeAction(),
    )

    // With 2 images selected, this only opens the dialog and navigation waits for a confirm; with
    // 0 selected, the screen leaves at once.
    if (scaffoldState.selectedImages.isNotEmpty()) {
        showDangerDialog()
    } else {
        onBack()
    }
}

/**
 * This handler has no size check, so an empty selection reaches onNext as an empty list.
 */
private fun ((AnalyticsEvent) -> Unit).onSelectPackageBottomButton(
    scaffoldState: SelectStickerScaffoldState,
    onNext: (List<StickerImage>) -> Unit,
) {
    this(
        StickerPackageOrder.StickerPackageOrderPage.StickerPackageOrderButtons.nextAction(),
    )

    // The list passed on is the scaffold state's selectedImages at the moment of the click.
    onNext(scaffoldState.selectedImages)
}

/**
 * Runs from the dialog's action button and is reachable only after the close path found a
 * non-empty selection.
 */
private fun ((AnalyticsEvent) -> Unit).onDangerDialogConfirm(onBack: () -> Unit) {
    this(
        StickerPackageOrder.ConfirmDiscardDialog.ConfirmDiscardButtons.deleteAction(),
    )

    onBack()
}

/**
 * Only logs the event; it does no navigation and does not change isDangerDialogShown itself.
 */
private fun ((AnalyticsEvent) -> Unit).onDangerDialogCancel() {
    this(
        StickerPackageOrder.ConfirmDiscardDialog.ConfirmDiscardButtons.cancelAction(),
    )
}

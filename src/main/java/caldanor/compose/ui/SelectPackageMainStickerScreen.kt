/*
 * Shows a screen for picking one of the given stickers as the package's main image, built around a
 * selection state remembered from lanviLio and the sticker list. The top bar offers back and
 * close, and the bottom bar offers a Next button. Each of these buttons logs its analytics event
 * through logEvent before it acts: back calls onBack, Next passes the selected sticker to onNext,
 * and close only opens a discard dialog whose confirm button calls onConfirmDiscard. Whether the
 * dialog is showing is kept in local remembered state, so it is lost when the screen leaves
 * composition.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import analytics2.AnalyticsEvent
import app.R
import app.screen.StickerPackageMainImage
import app.buttons.showActionableAlertDialog
import app.buttons.ButtonKind
import app.sticker.ui.rememberStickerSelectionState
import app.sticker.ui.selectMainStickerScaffold
import androidx.compose.foundation.layout.Row
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Text
import app.theme.TextStyles
import app.ui.component.LcsAppBarBackButton as BackButton
import app.ui.component.LcsAppBar
import app.ui.component.LcsBottomButton
import app.ui.component.LcsAppBarIconButton as QuestionButton
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import kotlinx.collections.immutable.ImmutableList

@Composable
fun SelectPackageMainStickerScreen(
    lanviLio: LanviLio,
    stickers: ImmutableList<StickerImage>,
    onNext: (StickerImage) -> Unit,
    onBack: () -> Unit,
    onConfirmDiscard: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
) {
    // The Next button reads selectedSticker from this state twice: to decide whether it is
    // enabled, and to pick the sticker passed to onNext. A click with no selection logs nextEvent
    // but skips onNext, because of the null check.
    val stickerSelectionState = rememberStickerSelectionState(
        lanviLio = lanviLio,
        images = stickers,
    )
    // Only the close button sets this to true, and only onDismissRequest sets it back to false.
    // onActionClick leaves it true, so what happens to the dialog after onConfirmDiscard depends
    // on the caller.
    var showDiscardDialog by remember { mutableStateOf(false) }

    // The scaffold is called on the selection state, so the bars passed here work from the same
    // selection it holds.
    stickerSelectionState.selectMainStickerScaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            LcsAppBar(
                backgroundColor = Color.White,
                navigationIcon = {
                    BackButton(
                        onClick = {
                            logEvent(StickerPackageMainImage.StickerPackageMainImagePage.StickerPackageMainImageEvents.backEvent())
                            onBack()
                        }
                    )
                },
                title = {
                    Text(stringResource(R.string.select_package_main_sticker_title), style = TextStyles.appBarTitle())
                },
                actions = {
                    QuestionButton(
                        icon = R.drawable.ic_close,
                        onClick = {
                            logEvent(StickerPackageMainImage.StickerPackageMainImagePage.StickerPackageMainImageEvents.closeEvent())
                            showDiscardDialog = true
                        }
                    )
                },
                elevation = 1.dp,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
            )
        },
        bottomBar = {
            LcsBottomButton(
                text = stringResource(R.string.next),
                onClick = {
                    logEvent(StickerPackageMainImage.StickerPackageMainImagePage.StickerPackageMainImageEvents.nextEvent())
                    stickerSelectionState.selectedSticker?.let { onNext(it) }
                },
                enabled = stickerSelectionState.selectedSticker != null,
            )
        }
    )
    // The dialog is composed only while the flag is true, and recomposing with the flag false
    // removes it.
    if (showDiscardDialog) {
        // onDismissRequest hides the dialog without logging anything, while the confirm and cancel
        // buttons log deleteEvent and cancelEvent. The confirm button uses the danger button
        // style.
        showActionableAlertDialog(
            title = stringResource(R.string.discard_dialog_title),
            text = stringResource(R.string.discard_dialog_message),
            actionButtonText = stringResource(R.string.discard_dialog_confirm),
            buttonType = ButtonKind.DangerAction,
            onDismissRequest = { showDiscardDialog = false },
            onActionClick = {
                logEvent(StickerPackageMainImage.ConfirmMainImageDiscardDialog.ConfirmMainImageDiscardEvents.deleteEvent())
                onConfirmDiscard()
            },
            dismissAction = {
                logEvent(StickerPackageMainImage.ConfirmMainImageDiscardDialog.ConfirmMainImageDiscardEvents.cancelEvent())
            },
        )
    }
}

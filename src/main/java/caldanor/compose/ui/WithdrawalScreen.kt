package caldanor.compose.ui

import analytics2.AnalyticsEvent
import app.screen.UnsubscribeScreen
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldDefaults
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.buttons.ButtonKind
import app.buttons.showActionableAlertDialog
import kotlinx.collections.immutable.ImmutableList
import caldanor.R
import designsystem.R as DesignSystemR

/**
 * Composable function that renders the withdrawal (unsubscribe) screen.
 *
 * The screen presents a checklist of confirmation text items that the user must agree to
 * before the "Withdraw" button becomes enabled. Tapping "Withdraw" shows a confirmation
 * dialog; confirming it triggers [onWithdrawalConfirm].
 *
 * The "Withdraw" tap is reported through [logEvent].
 *
 * @param confirmationTextResIdList List of string resource IDs for the withdrawal confirmation
 *   checklist items displayed on screen.
 * @param onWithdrawalConfirm Callback invoked when the user confirms withdrawal inside the dialog.
 * @param onCancelClick Callback invoked when the user taps "Cancel".
 * @param logEvent Analytics event sink.
 * @param modifier Modifier for external customization of the root layout.
 */
@Composable
fun WithdrawalScreen(
    confirmationTextResIdList: ImmutableList<Int>,
    onWithdrawalConfirm: () -> Unit,
    onCancelClick: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    /** Tracks whether each checklist item has been checked; initial value is false. */
    val checkedMap: MutableMap<Int, Boolean> = remember(confirmationTextResIdList) {
        // Rows are keyed by string resource ID, so a duplicate ID collapses into one entry and its
        // rows share a checked state. A new list instance replaces the map, so every item starts
        // unchecked again.
        confirmationTextResIdList.map { it to false }.toMutableStateMap()
    }

    /** Derived state: true when all items in checkedMap are checked. */
    val isAllChecked by remember {
        // derivedStateOf re-reads the snapshot state map whenever an entry changes, so toggling
        // any row updates this value. all() on an empty map is true, so an empty checklist enables
        // "Withdraw" immediately.
        derivedStateOf { checkedMap.values.all { it } }
    }

    /** Controls visibility of the withdrawal confirmation dialog. */
    var showConfirmDialog by remember { mutableStateOf(false) }

    // Only the bottom inner padding is applied, and only to the footer, so the buttons clear the
    // bottom bar or inset.
    Scaffold(
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets,
        modifier = modifier,
        topBar = {
            TopAppBar(title = { Text(text = stringResource(R.string.withdrawal_title)) })
        },
        backgroundColor = colorResource(R.color.withdrawal_background),
    ) { paddings ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = 6.dp)
                .background(Color.White)
        ) {
            // チェックリスト
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = dimensionResource(R.dimen.withdrawal_horizontal_padding))
            ) {
                // The description is the first lazy item, so it scrolls with the checklist. It is
                // not a key in checkedMap and never affects isAllChecked.
                item {
                    Text(text = stringResource(R.string.withdrawal_description))
                }
                // Rows are laid out by index, but checked state is looked up by resource ID. A row
                // keeps its state as long as its ID stays in the list.
                items(confirmationTextResIdList.size) { index ->
                    val item = confirmationTextResIdList.get(index)
                    // Writing into the state map recomposes this row and re-evaluates
                    // isAllChecked.
                    WithdrawalCheckableItem(
                        itemText = stringResource(item),
                        onChecked = { checkedMap[item] = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 20.dp),
                        checked = checkedMap[item] ?: false,
                    )
                }
            }

            // ボタンフッター
            WithdrawalActionFooter(
                withdrawalEnabled = isAllChecked,
                onWithdrawalClick = {
                    logEvent(
                        UnsubscribeScreen.UnsubscribeDetailScreen.UnsubscribeDetailActions
                            .unsubscribeAction()
                    )
                    showConfirmDialog = true
                },
                onCancelClick = onCancelClick,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        bottom = paddings.calculateBottomPadding()
                    )
            )
        }
    }

    // Confirming does not set showConfirmDialog back to false. Only the dialog's cancel path hides
    // it, so after confirmation the dialog stays up until the caller moves away from this screen.
    if (showConfirmDialog) {
        ConfirmWithdrawalDialog(
            onConfirm = onWithdrawalConfirm,
            onCancelClick = { showConfirmDialog = false }
        )
    }
}

/**
 * Individual withdrawal checklist item row.
 * Renders a clickable row with a checkbox icon and label text.
 * The clickable modifier placed on the parent Row also handles clicks on the text itself.
 *
 * @param itemText Display text for the checklist item.
 * @param onChecked Callback invoked with the new checked state when the user taps the row.
 * @param modifier Modifier for external customization.
 * @param checked Current checked state of the item.
 */
@Composable
fun WithdrawalCheckableItem(
    itemText: String,
    onChecked: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    checked: Boolean = false,
) {
    // Passing indication = null turns off the tap ripple, and clickable with an explicit
    // indication needs an interaction source. Remembering it keeps the same instance across
    // recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        // No ripple is drawn on tap.
        modifier = modifier
            .clickable(interactionSource = interactionSource, indication = null) { onChecked(!checked) },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // No content description is set because the adjacent label text carries the meaning.
        Image(
            painter = painterResource(
                if (checked) R.drawable.ic_checkbox_checked else R.drawable.ic_checkbox_unchecked
            ),
            contentDescription = null,
            contentScale = ContentScale.FillBounds,
        )
        // The text sits inside the clickable Row, so tapping the label toggles the item just as
        // tapping the icon does.
        Text(
            itemText,
            modifier = Modifier
                .padding(start = 16.dp),
            color = colorResource(R.color.withdrawal_item_text),
            fontSize = 13.sp,
            lineHeight = 27.sp,
        )
    }
}

/**
 * Footer column containing "Withdraw" (active when all items are checked) and "Cancel" buttons.
 * "Withdraw" invokes [onWithdrawalClick]; "Cancel" invokes [onCancelClick].
 *
 * @param withdrawalEnabled When true, the "Withdraw" button is enabled.
 * @param onWithdrawalClick Callback invoked on "Withdraw" button tap.
 * @param onCancelClick Callback invoked on "Cancel" button tap.
 * @param modifier Modifier for external customization.
 */
@Composable
internal fun WithdrawalActionFooter(
    withdrawalEnabled: Boolean,
    onWithdrawalClick: () -> Unit,
    onCancelClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The white background keeps the footer opaque over the area below the scrolling checklist.
    Column(
        modifier = modifier
            .background(Color.White),
    ) {
        // 탈퇴하기 버튼
        Button(
            onClick = onWithdrawalClick,
            modifier = Modifier
                .padding(
                    start = dimensionResource(R.dimen.withdrawal_horizontal_padding),
                    top = 20.dp,
                    end = dimensionResource(R.dimen.withdrawal_horizontal_padding),
                )
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.withdrawal_button_height)),
            enabled = withdrawalEnabled,
            shape = RectangleShape,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(DesignSystemR.color.button_primary_background),
                contentColor = Color.White,
                disabledBackgroundColor = colorResource(DesignSystemR.color.button_disabled_background),
                disabledContentColor = Color.White,
            ),
        ) {
            // This label is also used for the confirm button in ConfirmWithdrawalDialog.
            Text(text = stringResource(R.string.withdrawal_confirm_button))
        }
        // 취소 버튼
        Button(
            onClick = onCancelClick,
            modifier = Modifier
                .padding(
                    start = dimensionResource(R.dimen.withdrawal_horizontal_padding),
                    top = 12.dp,
                    end = dimensionResource(R.dimen.withdrawal_horizontal_padding),
                    bottom = 40.dp,
                )
                .fillMaxWidth()
                .height(dimensionResource(R.dimen.withdrawal_button_height)),
            shape = RectangleShape,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = colorResource(DesignSystemR.color.button_secondary_background),
                contentColor = Color.White,
            ),
        ) {
            // The cancel button has no enabled flag, so it is always tappable, even before any
            // item is checked.
            Text(text = stringResource(R.string.withdrawal_cancel_button))
        }
    }
}

/**
 * Dialog shown after the user taps "Withdraw" to confirm the unsubscription action.
 *
 * @param onConfirm Callback invoked when the user taps the confirm button inside the dialog.
 * @param onCancelClick Callback invoked when the user dismisses the dialog.
 */
@Composable
private fun ConfirmWithdrawalDialog(
    onConfirm: () -> Unit,
    onCancelClick: () -> Unit
) {
    // The leading arguments are positional, so their order must follow showActionableAlertDialog's
    // parameter order. The confirm button reuses the footer's "Withdraw" label.
    showActionableAlertDialog(
        onCancelClick,
        onConfirm,
        stringResource(R.string.withdrawal_dialog_title),
        null,
        stringResource(R.string.withdrawal_confirm_button),
        buttonType = ButtonKind.DangerAction
    )
}

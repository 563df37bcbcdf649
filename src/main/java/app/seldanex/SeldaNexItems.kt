package app.seldanex

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.seldanex.SeldaNexSheetState.ActionItem
import app.seldanex.SeldaNexSheetState.ActionStyle
import app.seldanex.SeldaNexSheetState.ActionType
import com.linecorp.caldanor.model.StickerProjectCondition
import app.R.drawable as Drawables
import app.R.string as Strings

/**
 * Action that copies the sticker project.
 */
internal val copyAction: ActionItem
    get() = ActionItem(
        type = ActionType.COPY,
        iconResId = Drawables.copy,
        titleResId = Strings.copy
    )

/**
 * Action that deletes the sticker project.
 */
internal val deleteAction: ActionItem
    get() = ActionItem(
        type = ActionType.DELETE,
        iconResId = Drawables.delete,
        titleResId = Strings.delete,
        style = ActionStyle.DESTRUCTIVE
    )

/**
 * Action that opens the project for editing.
 */
internal val editAction: ActionItem
    get() = ActionItem(
        type = ActionType.EDIT,
        iconResId = Drawables.edit,
        titleResId = Strings.edit
    )

/**
 * Action that moves the sticker project.
 */
internal val moveAction: ActionItem
    get() = ActionItem(
        type = ActionType.MOVE,
        iconResId = Drawables.move,
        titleResId = Strings.move
    )

/**
 * Action that saves the sticker.
 */
internal val saveAction: ActionItem
    get() = ActionItem(
        type = ActionType.SAVE,
        iconResId = Drawables.save,
        titleResId = Strings.save
    )

/**
 * Action that shares the sticker.
 */
internal val shareAction: ActionItem
    get() = ActionItem(
        type = ActionType.SHARE,
        iconResId = Drawables.share,
        titleResId = Strings.share
    )

/**
 * Action that opens the sticker in the simulator.
 */
internal val lineSimulatorAction: ActionItem
    get() = ActionItem(
        type = ActionType.LINE_SIMULATOR,
        iconResId = Drawables.lineSimulator,
        titleResId = Strings.lineSimulator
    )

/**
 * Remembers a sticker action sheet state, recreated when the project condition changes.
 */
@Composable
internal fun rememberSeldaNexSheetState(projectCondition: StickerProjectCondition) =
    remember(projectCondition) { SeldaNexSheetState(projectCondition) }

/*
 * Draws a full-width bottom bar of icon buttons for editing the selected sticker, choosing its
 * buttons by sticker type. The public entry point opens a centred row, and one of two row-scoped
 * helpers fills it with buttons, each built by the same flat, rectangular item. Every item takes
 * weight 1f, so the visible buttons split the width equally. Callers supply the click callbacks,
 * and `enabled` reaches every button, so one flag disables or enables the whole bar.
 */
package app.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.R
import app.theme.PaletteColors
import com.linecorp.caldanor.model.StickerType

@Composable
fun EditStickerBottomBar(
    stickerType: StickerType,
    onMoreClick: () -> Unit,
    onDuplicateClick: () -> Unit,
    onMoveClick: () -> Unit,
    onDeleteClick: () -> Unit,
    enabled: Boolean = true,
    isHidden: Boolean = false,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only STATIC stickers get the more, duplicate and move actions; for ANIMATION the more,
        // duplicate and move callbacks and isHidden are not used.
        when (stickerType) {
            StickerType.STATIC -> BottomBarItemsForStaticSticker(
                onMoreClick = onMoreClick,
                onDuplicateClick = onDuplicateClick,
                onMoveClick = onMoveClick,
                onDeleteClick = onDeleteClick,
                enabled = enabled,
                isHidden = isHidden,
            )
            StickerType.ANIMATION -> BottomBarItemsForAnimatedSticker(
                onDeleteClick = onDeleteClick,
                enabled = enabled,
            )
        }
    }
}

/**
 * The delete button is alone here, so its weight gives it the whole row width.
 */
@Composable
private fun RowScope.BottomBarItemsForAnimatedSticker(
    onDeleteClick: () -> Unit,
    enabled: Boolean = true,
) {
    EditSeldaNexItem(
        painter = painterResource(R.drawable.ic_delete),
        onClick = onDeleteClick,
        modifier = Modifier.weight(1f),
        enabled = enabled,
    )
}

/**
 * Declared on RowScope so each item can use Modifier.weight, which exists only inside a Row.
 */
@Composable
private fun RowScope.BottomBarItemsForStaticSticker(
    onMoreClick: () -> Unit,
    onDuplicateClick: () -> Unit,
    onMoveClick: () -> Unit,
    onDeleteClick: () -> Unit,
    enabled: Boolean = true,
    isHidden: Boolean = false,
) {
    // With isHidden false there are four buttons, each a quarter of the width; with it true only
    // delete remains and fills the row.
    if (isHidden.not()) {
        EditSeldaNexItem(
            painter = painterResource(R.drawable.ic_more),
            onClick = onMoreClick,
            modifier = Modifier.weight(1f),
            enabled = enabled,
        )
        EditSeldaNexItem(
            painter = painterResource(R.drawable.ic_copy),
            onClick = onDuplicateClick,
            modifier = Modifier.weight(1f),
            enabled = enabled,
        )
        EditSeldaNexItem(
            painter = painterResource(R.drawable.ic_move),
            onClick = onMoveClick,
            modifier = Modifier.weight(1f),
            enabled = enabled,
        )
    }
    EditSeldaNexItem(
        painter = painterResource(R.drawable.ic_delete),
        onClick = onDeleteClick,
        modifier = Modifier.weight(1f),
        enabled = enabled,
    )
}

/**
 * Elevation null removes the button's shadow, and the disabled background tints the whole cell
 * when the bar is off.
 */
@Composable
private fun EditSeldaNexItem(
    painter: Painter,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        elevation = null,
        shape = RectangleShape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = PaletteColors.white,
            contentColor = Color.Transparent,
            disabledBackgroundColor = PaletteColors.DisabledBackground,
        ),
        // Keeps the items clear of the system navigation bar
        contentPadding = WindowInsets.navigationBars.asPaddingValues(),
    ) {
        // height comes first, so the resource height fixes the icon's height and size(30.dp) then
        // sets only its 30dp width; the null contentDescription leaves the icon unlabelled for
        // accessibility services.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .height(dimensionResource(R.dimen.edit_sticker_action_icon_height))
                .size(30.dp),
        )
    }
}

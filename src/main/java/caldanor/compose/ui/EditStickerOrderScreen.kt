/*
 * Tap-to-move reordering over a four-column grid, with the working order and the picked-up sticker
 * kept as Compose state. Both are remembered with the stickers list as the key, so passing a new
 * list drops any unsaved reordering and clears the pick. Each cell's click handler reads and
 * writes that shared state, and Done reads only the current order.
 */
package caldanor.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.sticker.ui.StickerAsyncImage
import app.theme.PaletteColors
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import com.linecorp.caldanor.model.StickerImage
import compose.extension.rippleClickable
import kotlinx.collections.immutable.ImmutableList

/**
 * Changes the order of a folder's stickers: a tap picks a sticker up, a tap on another cell puts it
 * down there. Done hands the new order (at most [maxCount] stickers) to [onStickersSelected].
 */
@Composable
fun EditStickerOrderScreen(
    stickers: ImmutableList<StickerImage>,
    maxCount: Int,
    onBackPressed: () -> Unit,
    onStickersSelected: (ArrayList<StickerImage>) -> Unit,
) {
    // Keeps the first maxCount stickers, so 10 stickers with maxCount 8 start as the first 8;
    // maxCount must not be negative, since take throws on a negative count.
    var order by remember(stickers) { mutableStateOf(stickers.take(maxCount)) }
    // Null while nothing is picked up; each cell compares its sticker with this value using == to
    // decide whether to draw the selected border.
    var picked by remember(stickers) { mutableStateOf<StickerImage?>(null) }
    // Done copies the current order into a new ArrayList, so the callback gets its own list rather
    // than the one held in state.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            LcsAppBar(
                backgroundColor = Color.White,
                navigationIcon = { LcsAppBarBackButton(onClick = onBackPressed) },
                title = { Row { EditStickerOrderScreenSingletons.appBarLambda(this) } },
                actions = {
                    TextButton(onClick = { onStickersSelected(ArrayList(order)) }) {
                        EditStickerOrderScreenSingletons.textButtonLambda(this)
                    }
                },
                elevation = 1.dp,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
            )
        },
        backgroundColor = Color.White,
    ) { paddings ->
        LazyVerticalGrid(columns = GridCells.Fixed(4), modifier = Modifier.padding(paddings)) {
            // Items are keyed by sticker id, so a cell's state follows its sticker when the order
            // changes; ids must be unique within the list, because the lazy grid rejects duplicate
            // keys.
            itemsIndexed(order, key = { _, sticker -> sticker.id }) { index, sticker ->
                val isPicked = sticker == picked
                // The test tag uses the position index, so a tag names a slot in the grid, not a
                // particular sticker.
                StickerAsyncImage(
                    stickerType = sticker.stickerType,
                    data = sticker.imageUrl,
                    imageUrl = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .testTag("sticker_order_$index")
                        .border(2.dp, if (isPicked) PaletteColors.selectedColor else Color.Transparent)
                        .background(PaletteColors.backgroundSecondary)
                        .rippleClickable {
                            // Copied into a local because a delegated var cannot be smart-cast,
                            // and the else branch needs a non-null value.
                            val moving = picked
                            // With nothing picked, the tap picks this sticker up; tapping the
                            // picked sticker again puts it back without moving anything.
                            if (moving == null || moving == sticker) {
                                picked = if (moving == null) sticker else null
                            } else {
                                // A new list replaces the state so the grid recomposes: with [A,
                                // B, C, D], A picked and a tap on C at index 2, removing A gives
                                // [B, C, D] and inserting at 2 gives [B, C, A, D].
                                order = order.toMutableList().apply { remove(moving); add(index, moving) }
                                // Clearing the pick means the next tap starts a new move.
                                picked = null
                            }
                        }
                        .padding(4.dp),
                )
            }
        }
    }
}

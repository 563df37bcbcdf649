package app.sticker.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.Colors
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import app.theme.PaletteColors
import com.linecorp.caldanor.model.StickerImage
import compose.extension.rippleClickable
import kotlinx.collections.immutable.ImmutableList

/**
 * The stickers of a folder and the ones picked among them (at most [maxCount]); a tap picks or drops a sticker.
 */
class SelectStickerScaffoldState(val stickers: ImmutableList<StickerImage>, private val maxCount: Int = stickers.size) {
    var selectedImages: List<StickerImage> by mutableStateOf(emptyList())
        private set

    fun toggle(stickerImage: StickerImage) {
        selectedImages = if (stickerImage in selectedImages) selectedImages - stickerImage
            else if (selectedImages.size < maxCount) selectedImages + stickerImage else selectedImages
    }
}

/** Kept while the sticker list stays the same; a new list starts with nothing picked, and at most [count] stickers can be picked. */
@Composable
fun rememberSelectStickerScaffoldState(stickers: ImmutableList<StickerImage>, count: Int): SelectStickerScaffoldState =
    remember(stickers, count) { SelectStickerScaffoldState(stickers, count) }

/**
 * A scaffold whose content is the folder's sticker grid, where several stickers can be picked;
 * picked stickers get a border in the selection colour.
 */
@Composable
fun SelectStickerScaffold(
    scaffoldState: SelectStickerScaffoldState,
    colors: Colors,
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit = {},
    bottomBar: @Composable () -> Unit = {},
    snackbarHost: @Composable () -> Unit = {},
    isTablet: Boolean = false,
) {
    Scaffold(
        modifier = modifier,
        topBar = topBar,
        bottomBar = bottomBar,
        snackbarHost = { snackbarHost() },
        backgroundColor = colors.background,
    ) { paddings ->
        LazyVerticalGrid(columns = GridCells.Fixed(if (isTablet) 6 else 4), modifier = Modifier.padding(paddings)) {
            itemsIndexed(scaffoldState.stickers, key = { _, sticker -> sticker.id }) { index, sticker ->
                val selected = sticker in scaffoldState.selectedImages
                StickerAsyncImage(
                    stickerType = sticker.stickerType,
                    data = sticker.imageUrl,
                    imageUrl = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .testTag("select_sticker_$index")
                        .border(2.dp, if (selected) PaletteColors.selectedColor else Color.Transparent)
                        .background(PaletteColors.backgroundSecondary)
                        .rippleClickable { scaffoldState.toggle(sticker) }
                        .padding(4.dp),
                )
            }
        }
    }
}

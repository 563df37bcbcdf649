/*
 * Draws a four-column grid of stickers, an add button and dashed placeholders from a list of grid
 * items, sized so every row is laid out at full height. StickerGrid measures the available width,
 * derives the cell size, row count and total height, builds one animation controller per animated
 * sticker, and sends each item to Sticker, AddStickerButton or StickerPlaceHolder. The same
 * controllers are read by the grid cells and by a LaunchedEffect that stops and replays them when
 * a different list arrives. Clicks go back to the caller through the two callbacks.
 */
package app.stickerlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.LocalOverscrollFactory
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.R
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.viewmodel.StickerGridItem
import compose.extension.rippleClickable
import kotlinx.collections.immutable.PersistentList
import app.apng2.ApngAnimationController
import app.apng2.AnimationType
import app.sticker.ui.StickerAsyncImage
import app.theme.PaletteColors
import kotlin.math.ceil

/**
 * Gap between columns; four columns have three gaps, which is why it is subtracted three times
 * below.
 */
private val ItemSpacing = 12.dp

@Composable
fun StickerGrid(
    stickerGridItems: PersistentList<StickerGridItem>,
    onStickerClick: (StickerImage) -> Unit,
    onAddStickerClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val gridState = rememberLazyGridState()
    // Serves as the outer padding and as the row gap; totalHeight adds it once per row, leaving
    // room for one gap below the last row.
    val verticalSpacing = dimensionResource(R.dimen.sticker_grid_spacing)
    BoxWithConstraints(
        modifier = modifier
            .padding(horizontal = dimensionResource(R.dimen.sticker_grid_spacing))
            .padding(top = dimensionResource(R.dimen.sticker_grid_spacing)),
    ) {
        // Four columns: the grid is as tall as all of its rows, so it never scrolls on its own
        val maxWidthWithoutSpacing = maxWidth - ItemSpacing * 3
        // Example: a maxWidth of 360dp minus 3 × 12dp gives 324dp, so each cell is 81dp; cells are
        // square through aspectRatio(1f), so this is also the row height.
        val childSize = maxWidthWithoutSpacing / 4
        // Example: 9 items give ceil(2.25) = 3 rows; an empty list gives 0 rows and a height of
        // zero.
        val rowsCount = ceil(stickerGridItems.size / 4.0).toInt()
        val totalHeight = childSize * rowsCount + verticalSpacing * rowsCount
        // Providing null removes the overscroll effect, since the fixed height leaves nothing to
        // scroll.
        CompositionLocalProvider(LocalOverscrollFactory provides null) {
            // The map keys are the Sticker items themselves, so the lookup in the grid relies on
            // their equality. Equal stickers share one entry.
            val animationControllerCache = stickerGridItems.filterIsInstance<StickerGridItem.Sticker>()
                .associateWith {
                    if (it.stickerImage.stickerType == StickerType.ANIMATION) {
                        // remember runs inside the loop, so each controller is tied to its call
                        // position as well as to its item. A different item at that position gets
                        // a new controller.
                        remember(it) { ApngAnimationController(AnimationType.Once) }
                    } else {
                        null
                    }
                }

            LazyVerticalGrid(
                columns = GridCells.Fixed(4),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(totalHeight),
                state = gridState,
                verticalArrangement = Arrangement.spacedBy(verticalSpacing),
                horizontalArrangement = Arrangement.spacedBy(ItemSpacing),
            ) {
                items(stickerGridItems) { item ->
                    when (item) {
                        StickerGridItem.AddSticker -> {
                            AddStickerButton(onAddClick = onAddStickerClick)
                        }

                        StickerGridItem.PlaceHolder -> {
                            StickerPlaceHolder()
                        }

                        is StickerGridItem.Sticker -> {
                            Sticker(
                                image = item.stickerImage,
                                onStickerClick = onStickerClick,
                                animationController = animationControllerCache[item],
                            )
                        }
                    }
                }
            }
            // Starts as the list from the first composition, so the effect's first run finds the
            // two equal and skips the replay. Only a later, different list triggers it.
            var lastGridItems by remember { mutableStateOf(stickerGridItems) }
            // Replay the animated stickers once whenever the list changes
            LaunchedEffect(stickerGridItems) {
                // The comparison checks contents, so a new list instance with the same items does
                // not replay.
                if (lastGridItems != stickerGridItems) {
                    lastGridItems = stickerGridItems
                    // Every controller is stopped before any is played, so all replays begin from
                    // a stopped state in the same pass.
                    animationControllerCache.values.forEach { it?.stop() }
                    animationControllerCache.values.forEach { it?.play(AnimationType.Once) }
                }
            }
        }
    }
}

@Composable
private fun Sticker(
    image: StickerImage,
    onStickerClick: (StickerImage) -> Unit,
    animationController: ApngAnimationController?,
) {
    // The whole square cell is clickable, not only the image inside it.
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .rippleClickable {
                onStickerClick(image)
            },
    ) {
        // The URL is passed as data while imageUrl is null. The colour placeholder appears only in
        // inspection mode, and the error drawable is shown when loading fails.
        StickerAsyncImage(
            stickerType = image.stickerType,
            data = image.imageUrl,
            imageUrl = null,
            modifier = Modifier.size(dimensionResource(R.dimen.sticker_grid_item_image_size)),
            apngController = animationController,
            placeholder = if (LocalInspectionMode.current) ColorPainter(PaletteColors.stickerPlaceholder) else null,
            error = painterResource(R.drawable.sticker_error_image),
        )
    }
}

@Composable
private fun AddStickerButton(
    onAddClick: () -> Unit,
) {
    // Uses the same square, full-width cell as Sticker, so the mixed items line up in rows.
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .rippleClickable(onClick = onAddClick),
    ) {
        Image(
            painter = painterResource(R.drawable.upload_icon),
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.sticker_grid_item_image_size)),
        )
    }
}

@Composable
private fun StickerPlaceHolder() {
    // Has no click handler, so the placeholder cell does nothing when tapped.
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f),
    ) {
        Box(
            modifier = Modifier
                .size(dimensionResource(R.dimen.sticker_grid_item_image_size))
                .drawBehind {
                    // Dashed rounded border, inset so the stroke stays inside the bounds
                    val canvas = drawContext.canvas
                    val borderSize = 2.dp.toPx()
                    val cornerRadius = 4.dp.toPx()
                    val dashLength = 5.dp.toPx()
                    val dashGap = 3.dp.toPx()
                    val paint = Paint()
                    paint.strokeWidth = 2.dp.toPx()
                    paint.color = PaletteColors.placeholderBorder
                    paint.style = PaintingStyle.Stroke
                    // Draws 5dp dashes with 3dp gaps; a phase of 0 starts the pattern at the
                    // beginning of the path.
                    paint.pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashLength, dashGap), 0f)
                    // The rectangle is inset by the 2dp stroke width on every side; for a box 40dp
                    // wide, the rectangle spans 2dp to 38dp.
                    canvas.drawRoundRect(
                        borderSize,
                        borderSize,
                        size.width - borderSize,
                        size.height - borderSize,
                        cornerRadius,
                        cornerRadius,
                        paint,
                    )
                },
        )
    }
}

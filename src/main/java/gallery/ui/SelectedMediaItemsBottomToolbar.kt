/*
 * Draws a gallery picker's bottom toolbar: a scrolling strip of 40dp thumbnails of the selected
 * items, above a row with a clear button and a confirm button. The toolbar keeps no selection
 * state. Taps on a thumbnail, clear or confirm only call the caller's callbacks, so the strip and
 * buttons change only when the caller passes new arguments. shouldShowBottomToolbar decides
 * whether the toolbar appears, and toolbarHeightFor gives the height to reserve for it. Each
 * button crossfades between its enabled and disabled look when its enabling condition flips.
 */
package gallery.ui

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.linecorp.caldanor.gallery.R
import com.linecorp.caldanor.gallery.model.GalleryConfig
import com.linecorp.caldanor.gallery.model.StaticStickerGalleryPickerMode

import app.compose.layout.useTabletLayout as isTabletDevice

import app.mediapicker.MediaLoadState
import app.mediapicker.MediaModels

import compose.extension.safeClickable as buttonClickable
import compose.extension.rippleClickable as commonClickable

import kotlinx.collections.immutable.ImmutableList

import app.theme.PaletteColors.weak as outlineColor
import app.theme.PaletteColors.primaryColor

@Composable
private fun SelectedMediaItem(
    item: MediaModels.MediaItem,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, then clip and size. The 40dp tile matches the 40dp height
    // of the LazyRow that holds it.
    val contentModifier = modifier
        .clip(RoundedCornerShape(4.dp))
        .size(40.dp)

    // Box draws its children in order, so the remove icon is painted over the thumbnail. At 20dp
    // it covers the top-right quarter of the 40dp tile.
    Box(modifier = contentModifier, contentAlignment = Alignment.TopStart) {
        MediaItemThumbnail(item)
        Image(
            painter = painterResource(R.drawable.ic_remove_selected_item),
            contentDescription = null,
            modifier =
            Modifier
                .align(Alignment.TopEnd)
                .size(20.dp),
        )
    }
}

/**
 * This is the only nonzero height that toolbarHeightFor returns.
 */
private val toolbarHeight = 128.dp

/**
 * All three must hold. Any state other than Loaded always yields false, even when the config
 * allows multi-select.
 */
fun shouldShowBottomToolbar(
    state: MediaLoadState, config: GalleryConfig,
) = config.isMultiSelect() && state is MediaLoadState.Loaded && !state.hasNoLocalMedia

/**
 * Animated-sticker configs always reserve 128dp. Static-sticker configs reserve it only in the
 * MultiplePhotoForObdeNexPackage mode and reserve 0dp in the other three modes.
 */
fun GalleryConfig.toolbarHeightFor(): Dp =
    when (this) {
        is GalleryConfig.ForAnimatedSticker -> toolbarHeight
        is GalleryConfig.ForStaticSticker -> {
            // This when is an expression with no else branch, so it compiles only while every
            // picker mode has a case. Adding a mode forces a height to be chosen here.
            when (pickerMode) {
                is StaticStickerGalleryPickerMode.MultiplePhotoForObdeNexPackage -> toolbarHeight
                is StaticStickerGalleryPickerMode.SinglePhoto -> 0.dp
                is StaticStickerGalleryPickerMode.SinglePhotoForGoogleAI -> 0.dp
                is StaticStickerGalleryPickerMode.ReplaceSinglePhotoForObdeNexPackage -> 0.dp
            }
        }
    }

/**
 * Which items are shown and whether each button works depend only on the arguments. isTablet
 * defaults to isTabletDevice() and only caps the button row's width.
 */
@Composable
fun SelectedMediaItemsBottomToolbar(
    selectedMediaItems: ImmutableList<MediaModels.MediaItem>,
    onDeselectMediaItem: (MediaModels.MediaItem) -> Unit,
    isMultiSelect: Boolean,
    confirmButtonText: String,
    onClearSelection: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
    isTablet: Boolean = isTabletDevice(),
) {
    // When the list is empty the strip is skipped, and the button row moves up by the strip's 24dp
    // top padding plus its 40dp height.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The clear button's Crossfade uses this same non-empty test. The strip and the clear
        // button therefore appear and become active together.
        if (selectedMediaItems.isNotEmpty()) {
            LazyRow(
                modifier =
                Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth()
                    .height(40.dp),
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each click lambda captures its own item, so tapping a tile passes exactly that
                // item to onDeselectMediaItem.
                items(
                    items = selectedMediaItems,
                ) { item ->
                    SelectedMediaItem(
                        item = item,
                        modifier =
                        Modifier
                            .commonClickable(
                                onClick = {
                                    onDeselectMediaItem(item)
                                },
                            ),
                    )
                }
            }
        }

        // Padding is applied outside the width cap, so on tablets the buttons share at most 344dp
        // plus the 16dp side paddings. For example, 344dp minus the 8dp gap leaves 336dp, which
        // the 1:2 weights split into 112dp for clear and 224dp for confirm.
        Row(
            modifier =
            Modifier
                .padding(
                    start = 16.dp,
                    top = 16.dp,
                    end = 16.dp,
                    bottom = 8.dp,
                ).then(
                    when (isTablet) {
                        // Phones get no cap, so the row spans whatever width the caller's modifier
                        // allows.
                        true -> Modifier.widthIn(max = 344.dp)
                        else -> Modifier
                    },
                ),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // When the selection goes from empty to non-empty or back, the old and new versions of
            // the button fade across each other instead of switching at once.
            Crossfade(
                targetState = selectedMediaItems.isNotEmpty(),
                modifier = Modifier.weight(1f),
                label = "selectedMediaItemsBottomToolbarButtons",
            ) { enabled ->
                Box(
                    modifier =
                    Modifier
                        .commonClickable(
                            enabled = enabled,
                            onClick = { onClearSelection() },
                        ).border(
                            width = 1.dp,
                            color = outlineColor,
                            shape = RoundedCornerShape(4.dp),
                        ).fillMaxWidth()
                        .padding(
                            start = 8.dp,
                            top = 16.dp,
                            end = 8.dp,
                            bottom = 15.dp,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // A disabled clear button only dims its text. The outline border stays at full
                    // strength and the click is turned off through enabled.
                    Text(
                        text = stringResource(R.string.gallery_clear_selection),
                        color =
                        when (enabled) {
                            true -> Color.White
                            // A disabled button's text drops to 30% alpha white.
                            false -> Color.White.copy(alpha = 0.3f)
                        },
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 17.sp,
                        maxLines = 1,
                    )
                }
            }
            // Confirm is enabled by isMultiSelect alone, which the caller sets from the selection count.
            Crossfade(
                targetState = isMultiSelect,
                modifier =
                Modifier.weight(
                    2f,
                ),
                label = "selectedMediaItemsBottomToolbarButtons",
            ) { enabled ->
                Box(
                    modifier =
                    Modifier
                        .buttonClickable(
                            enabled = enabled,
                            onClick = { onConfirm() },
                        ).then(
                            when (enabled) {
                                // Enabled confirm adds no modifier, leaving the primary-colored
                                // background fully opaque.
                                true -> Modifier
                                // alpha sits before background, so the background, the padding
                                // area and the text all fade together to 30%. The clear button, by
                                // contrast, dims only its text.
                                false -> Modifier.alpha(0.3f)
                            },
                        ).background(
                            color = primaryColor,
                            shape = RoundedCornerShape(4.dp),
                        ).fillMaxWidth()
                        .padding(
                            start = 8.dp,
                            top = 16.dp,
                            end = 8.dp,
                            bottom = 15.dp,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The text is shown exactly as the caller gives it. With maxLines 1 and Text's
                    // default overflow, a long label is cut off rather than wrapped.
                    Text(
                        text = confirmButtonText,
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 17.sp,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

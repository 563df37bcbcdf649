/*
 * Shows a horizontal strip of detected-face thumbnails, and only while isProcessing is true and
 * layoutBounds is known. The strip is confined horizontally to the bounds and placed vertically
 * either just above the bottom of the bounds or just above the bottom sheet. Faces come from a
 * lifecycle-aware collection of faceListState.results, and the thumbnail at
 * faceListState.selectedIndex gets a border. Tapping any other thumbnail passes its index to the
 * handler's selectFace. DetectedFace draws one circular, cropped, clickable thumbnail.
 */
package elleto

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.apng2.ApngAsyncImage
import editor.ui.component.SheetState
import app.facelist.FaceListState
import app.theme.PaletteColors

/**
 * The top and bottom paddings are also added to faceSize to compute the list height in the offset,
 * so changing them moves the strip as well as resizing it.
 */
private val faceListTopPadding = 6.dp

private val faceListBottomPadding = 6.dp

private val faceSize = 32.dp

private val swipedBottomMargin = 8.dp

private val sheetTopMargin = 16.dp

@Composable
fun DetectedFaceList(
    isProcessing: Boolean,
    layoutBounds: DpRect?,
    bottomSheetState: SheetState,
    isContentSwiped: Boolean,
    faceListState: FaceListState,
    obdeNexActionHandler: ObdeNexPanel,
    modifier: Modifier = Modifier,
) {
    // Returning early means nothing is composed, and it also lets layoutBounds be used below
    // without null checks.
    if (!isProcessing) return
    if (layoutBounds == null) return

    // Until the flow emits, faces is empty, so no background frame is drawn.
    val faces by faceListState.results.collectAsStateWithLifecycle(emptyList())
    // background frame behind the list, drawn only when there are faces
    val backgroundWhiteFrameModifier = if (faces.isNotEmpty()) {
        Modifier
            .background(PaletteColors.faceListBackground, RoundedCornerShape(50.dp))
            .clip(RoundedCornerShape(50.dp))
    } else {
        Modifier
    }

    Box(modifier.fillMaxSize()) {
        val left = layoutBounds.left
        val right = layoutBounds.right
        // The width is clamped at zero, so bounds whose right edge lies left of their left edge
        // give an empty width instead of a negative one.
        Box(
            Modifier
                .offset { IntOffset(left.roundToPx(), 0) }
                .width((right - left).coerceAtLeast(0.dp)),
        ) {
            LazyRow(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(horizontal = 16.dp)
                    .offset {
                        val sheetOffset = bottomSheetState.offset.value
                        // 32 + 6 + 6 gives 44dp, which is 88px at density 2.
                        val faceListHeight = (faceSize + faceListTopPadding + faceListBottomPadding).roundToPx()
                        val topPx = layoutBounds.top.roundToPx()
                        val bottomPx = layoutBounds.bottom.roundToPx()
                        // above the bottom of the bounds when swiped, otherwise above the bottom sheet
                        val faceListOffsetY = if (isContentSwiped) {
                            bottomPx - swipedBottomMargin.roundToPx() - faceListHeight - topPx
                        } else {
                            sheetOffset - sheetTopMargin.roundToPx() - faceListHeight - topPx
                        }
                        IntOffset(0, faceListOffsetY.toInt())
                    }
                    .then(backgroundWhiteFrameModifier)
                    .padding(top = faceListTopPadding, bottom = faceListBottomPadding),
                contentPadding = PaddingValues(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Selection is matched by position, so reordering the results moves the border to
                // whichever face now holds that index.
                itemsIndexed(faces) { i, face ->
                    DetectedFace(
                        thumbnail = face.thumbnail,
                        isSelected = faceListState.selectedIndex.value == i,
                        modifier = Modifier,
                        onClick = {
                            if (faceListState.selectedIndex.value != i) {
                                obdeNexActionHandler.selectFace(i)
                            }
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun DetectedFace(
    thumbnail: Any,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Clickable comes before clip here, so the click's indication is drawn over the square 32dp
    // bounds, while only the image is clipped to a circle.
    val imageModifier = modifier
        .size(faceSize)
        .clickable(onClick = onClick)
        .clip(CircleShape)
    ApngAsyncImage(
        data = thumbnail,
        contentDescription = null,
        modifier = imageModifier.then(
            if (isSelected) {
                // The 2dp border is drawn inside the 32dp circle, so a selected thumbnail keeps
                // the same size.
                Modifier.border(2.dp, PaletteColors.selectedFaceBorder, CircleShape)
            } else {
                Modifier
            },
        ),
        contentScale = ContentScale.Crop,
    )
}

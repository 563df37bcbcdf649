package gallery.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.linecorp.caldanor.gallery.R

import app.mediapicker.MediaModels
import app.theme.PaletteColors

/**
 * Renders a single media item in the gallery grid.
 *
 * @param item MediaItem to render (ImageItem or VideoItem)
 * @param modifier Modifier for the item (apply onClick here)
 * @param isSelected When false, the item is covered by an overlay; when true and a selection number is set, a border is drawn
 * @param showSelectionCircle Show circular selection indicator
 * @param selectionNumber Number to display for selection order (1, 2, 3...)
 * @param shape Shape the item is clipped to
 */
@Composable
fun MediaItem(
    item: MediaModels.MediaItem,
    modifier: Modifier = Modifier,
    isSelected: Boolean = true,
    showSelectionCircle: Boolean = false,
    selectionNumber: Int? = null,
    shape: Shape = RectangleShape,
) {
    // Outer box holding the thumbnail and its overlays
    Box(
        modifier = modifier.aspectRatio(1.0f).clip(shape),
        contentAlignment = Alignment.TopStart,
    ) {
        MediaItemThumbnail(item)

        // Show duration overlay for video items
        if (item is MediaModels.MediaItem.VideoItem) {
            val gradientColors = listOf(
                Color.Transparent,
                PaletteColors.black.copy(alpha = 0.0f),
                Color.Black.copy(alpha = 0.5f),
            )
            Box(Modifier.matchParentSize().background(Brush.verticalGradient(gradientColors)))
            val gap = 4.dp
            Row(
                modifier = Modifier.padding(gap).fillMaxWidth().align(Alignment.BottomStart),
                horizontalArrangement = Arrangement.spacedBy(gap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(painterResource(R.drawable.ic_video), null, Modifier.size(24.dp))
                Text(text = item.formattedDuration, color = Color.White, fontSize = 10.sp)
            }
        }

        // Selection circle with the selection order number
        if (showSelectionCircle) {
            val hasNumber = selectionNumber != null && selectionNumber > 0
            if (hasNumber && isSelected) {
                Box(
                    Modifier.matchParentSize()
                        .border(2.dp, PaletteColors.primary, shape)
                        .background(PaletteColors.primary.copy(alpha = 0.15f), shape),
                )
            }
            val circleSize = with(LocalDensity.current) { 24.sp.toDp() }
            Box(
                modifier = Modifier.padding(8.dp)
                    .sizeIn(minWidth = circleSize, minHeight = circleSize)
                    .border(1.dp, if (hasNumber) PaletteColors.primary else Color.White, CircleShape)
                    .background(if (hasNumber) PaletteColors.primary else PaletteColors.surfaceBackground, CircleShape)
                    .align(Alignment.TopEnd),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = if (hasNumber) selectionNumber.toString() else "",
                    modifier = Modifier.padding(horizontal = 4.dp),
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 11.sp,
                    maxLines = 1,
                )
            }
        }

        // Overlay when isSelected is false
        if (!isSelected) {
            Box(Modifier.matchParentSize().background(PaletteColors.surfaceBackground))
        }
    }
}

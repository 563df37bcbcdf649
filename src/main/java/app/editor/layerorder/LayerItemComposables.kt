/*
 * Draws one fixed 64dp square layer tile as a column: a 32dp thumbnail slot on top, then a row
 * holding a status icon and a menu icon. Selection only switches the highlight border on or off,
 * and the lock and visibility flags only choose the status icon. In inspection mode a solid green
 * box is drawn and no image is loaded.
 */
package app.editor.layerorder

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.apng2.ApngAsyncImage
import editor.ui.DrawableIds
import app.theme.PaletteColors

@Composable
fun LayerItem(
    thumbnail: Any?,
    isLock: Boolean,
    isVisible: Boolean,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
) {
    val hasBorder = isSelected
    val itemShape = RoundedCornerShape(4.dp)
    // Unselected tiles get a null border, so the selected tile is the only one framed by the 2dp
    // highlight stroke.
    Surface(
        modifier = modifier.size(64.dp),
        shape = itemShape,
        color = PaletteColors.background,
        border = if (hasBorder) BorderStroke(
            width = 2.dp,
            color = PaletteColors.highlight,
        ) else null,
    ) {
        // The two padding calls add up to 8dp on top and 4dp on each side, so the inner width is
        // 64 - 8 = 56dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .padding(horizontal = 4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Preview placeholder instead of loading the thumbnail
            if (LocalInspectionMode.current) {
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .background(Color.Green),
                )
            } else if (thumbnail != null) {
                // When thumbnail is null outside inspection mode, nothing is emitted here, so the
                // icon row moves up into the top of the tile.
                ApngAsyncImage(
                    data = thumbnail,
                    contentDescription = null,
                    modifier = Modifier
                        .size(32.dp),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Lock outranks visibility, so isLock=true with isVisible=true shows only the lock
                // icon. When both are false, a 16dp spacer keeps the menu icon at the same x
                // offset.
                when {
                    isLock -> Icon(painterResource(DrawableIds.lockIcon), null, modifier = Modifier.size(16.dp), tint = Color.Red)
                    isVisible -> Icon(painterResource(DrawableIds.visibleIcon), null, modifier = Modifier.size(16.dp), tint = Color.Red)
                    else -> Spacer(modifier = Modifier.size(16.dp))
                }
                // The menu icon is drawn in every case, so the row uses 16 + 4 + 16 = 36dp of the
                // 56dp inner width.
                Icon(painterResource(DrawableIds.menuIcon), null, modifier = Modifier.size(16.dp), tint = Color.Red)
            }
        }
    }
}

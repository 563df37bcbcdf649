/*
 * Builds a bottom-sheet frame: a horizontally centered column with a full-width header above
 * content supplied by the caller. The header is a Box that layers up to three children. These are
 * an optional drag handle at the top center, then either a bold white title or a 12 dp spacer when
 * the title is empty, then an optional white-tinted close icon at the top end that calls
 * onCloseClick. The show flags pass unchanged from the public function to the private header.
 */
package editor.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.PaletteColors
import compose.extension.plainClickable
import editor.R

@Composable
fun EditorBottomSheetLayout(
    title: String,
    onCloseClick: () -> Unit,
    modifier: Modifier = Modifier,
    showCloseButton: Boolean = true,
    showDragHandle: Boolean = true,
    content: @Composable ColumnScope.() -> Unit
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The header gets the full width so that the TopEnd close icon lands at the sheet's right
        // edge and not next to the title.
        BottomSheetTitle(
            title = title,
            modifier = Modifier.fillMaxWidth(),
            showCloseButton = showCloseButton,
            showDragHandle = showDragHandle,
            onCloseClick = onCloseClick,
        )
        // Content runs in the Column's scope, so it stacks below the header and is centered
        // horizontally like it.
        content()
    }
}

@Composable
private fun BottomSheetTitle(
    title: String,
    onCloseClick: () -> Unit,
    modifier: Modifier = Modifier,
    showCloseButton: Boolean = true,
    showDragHandle: Boolean = true
) {
    Box(
        modifier = modifier.wrapContentHeight(),
    ) {
        // The handle is drawn first, so the title and close icon paint over it wherever they
        // overlap.
        if (showDragHandle) {
            Box(
                modifier = Modifier
                    .padding(top = 10.dp)
                    .size(width = 41.dp, height = 4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(PaletteColors.dragHandle)
                    .align(Alignment.TopCenter)
            )
        }

        // A non-empty title is placed at the top center of the same Box, overlapping the handle's
        // area and moved down only by its top padding.
        if (title.isNotEmpty()) {
            Text(
                text = title,
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(
                        top = if (showDragHandle) {
                            // The handle ends at 14 dp (10 dp padding plus 4 dp height), so a 32
                            // dp offset leaves clear space between the handle and the title.
                            32.dp
                        } else {
                            12.dp
                        }
                    )
                    .align(Alignment.TopCenter),
            )
        } else {
            // An empty title still reserves 12 dp of height and the full width, so the header
            // keeps some height even when the other layers are hidden.
            Spacer(modifier = Modifier.height(12.dp).fillMaxWidth())
        }

        if (showCloseButton) {
            // The icon sits 16 dp in from the top and end. It has no content description, and taps
            // reach onCloseClick through plainClickable.
            Image(
                painter = painterResource(R.drawable.editor_ic_close),
                modifier = Modifier
                    .padding(top = 16.dp, end = 16.dp)
                    .size(24.dp)
                    .align(Alignment.TopEnd)
                    .plainClickable { onCloseClick() },
                contentDescription = null,
                colorFilter = ColorFilter.tint(Color.White)
            )
        }
    }
}

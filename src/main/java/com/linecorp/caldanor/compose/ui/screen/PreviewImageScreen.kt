/*
 * Shows the finished sticker image under a bar with a back button and a save button. A tap
 * anywhere on the image square toggles a grid flag that lives in PreviewImageScreen's own Compose
 * state. CheckerGrid only paints the pattern into whatever size the box gives it. Both button
 * actions belong to the caller, and canBeSaved alone decides whether saving is enabled.
 */
package com.linecorp.caldanor.compose.ui.screen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.linecorp.caldanor.R

/**
 * The finished sticker image before it is saved: a back and a save button above the image. A tap
 * on the image shows or hides a checker grid behind it, so transparent parts can be told apart;
 * with [rememberGridState] that choice survives the screen's recreation.
 */
@Composable
fun PreviewImageScreen(
    imageBitmap: ImageBitmap,
    onBackButtonClick: () -> Unit,
    canBeSaved: Boolean,
    rememberGridState: Boolean,
    onSaveButtonClick: () -> Unit,
) {
    // The grid starts shown. With rememberGridState the flag goes through rememberSaveable and is
    // restored with saved instance state; otherwise plain remember keeps it only for as long as
    // this composition lives.
    var showGrid by if (rememberGridState) rememberSaveable { mutableStateOf(true) } else remember { mutableStateOf(true) }
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBackButtonClick) { Text(stringResource(R.string.app_bar_back)) }
            // The weighted spacer takes all free width, pushing the save button to the far end of
            // the row.
            Spacer(Modifier.weight(1f))
            // While canBeSaved is false the save button stays visible but cannot be tapped.
            TextButton(onClick = onSaveButtonClick, enabled = canBeSaved) { Text(stringResource(R.string.save)) }
        }
        // The box is a square as wide as the screen, inset by 16dp, and the whole square is the
        // tap target for the grid toggle.
        Box(
            Modifier.fillMaxWidth().aspectRatio(1f).padding(16.dp).clickable { showGrid = !showGrid },
            contentAlignment = Alignment.Center,
        ) {
            // The grid is drawn first so the image lies on top of it and the grid shows only
            // through the image's transparent pixels.
            if (showGrid) CheckerGrid(Modifier.fillMaxSize())
            Image(bitmap = imageBitmap, contentDescription = null, modifier = Modifier.fillMaxSize())
        }
    }
}

@Composable
private fun CheckerGrid(modifier: Modifier) = Canvas(modifier) {
    // A cell is 16dp converted to pixels, so at a density of 2 each square is 32px.
    val cell = 16.dp.toPx()
    var y = 0f
    // Rows and columns step one cell at a time until the start reaches the canvas size, so the
    // last cell may reach past the edge when the size is not a whole number of cells.
    while (y < size.height) {
        var x = 0f
        while (x < size.width) {
            // The colour comes from the parity of the column index plus the row index. With a 16px
            // cell, x=16, y=0 gives 1+0, odd, which is light gray; x=32, y=16 gives 2+1, odd,
            // which is also light gray; x=32, y=0 gives 2+0, even, which is white.
            val dark = ((x / cell).toInt() + (y / cell).toInt()) % 2 == 1
            drawRect(if (dark) Color.LightGray else Color.White, Offset(x, y), Size(cell, cell))
            x += cell
        }
        y += cell
    }
}

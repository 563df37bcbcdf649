/*
 * Tiles patternImage across the whole canvas in both directions by drawing with a remembered
 * Android Paint whose shader repeats the image.
 */
package app.ui.component

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.nativeCanvas

@Composable
fun TileImage(
    patternImage: ImageBitmap,
    modifier: Modifier = Modifier
) {
    // One framework Paint survives recompositions; each draw sets it up, then resets it.
    val paint = remember { Paint().asFrameworkPaint() }
    Canvas(modifier) {
        paint.isAntiAlias = true
        // The shader is rebuilt on every draw, so a new patternImage shows on the next draw.
        paint.shader = ImageShader(patternImage, TileMode.Repeated, TileMode.Repeated)
        paint.isDither = true
        // Fill the whole canvas with the image shader
        drawContext.canvas.nativeCanvas.drawPaint(paint)
        paint.reset()
    }
}

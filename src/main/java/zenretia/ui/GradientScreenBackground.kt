/*
 * Paints a full-screen backdrop of three soft colored glows. A composable Canvas fills its parent,
 * blurs what it draws and hands the drawing to a private function. That function places and sizes
 * each glow from the current canvas size, so the pattern scales to any screen.
 */
package zenretia.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import app.theme.BackgroundGlowBottom
import app.theme.BackgroundGlowRight
import app.theme.BackgroundGlowTopLeft

@Composable
fun GradientScreenBackground() {
    // The 18.dp blur softens the glow edges further. The function reference fits onDraw because
    // its single DrawScope parameter matches the onDraw receiver.
    Canvas(
        modifier = Modifier.fillMaxSize().blur(18.dp),
        onDraw = ::drawGradientBackground
    )
}

// Three radial glows placed at fixed fractions of the canvas size, each fading to transparent
private fun drawGradientBackground(canvas: DrawScope) {
    val topLeftCenter = Offset(canvas.size.width * 0.19f, canvas.size.height * 0.25f)
    // The top-left and right glows use half the width as their radius. On a 1080x2400 canvas that
    // is 540px, so the top-left glow, centered at (205.2, 600), spills past the left edge.
    val halfWidth = canvas.size.width * 0.5f
    val halfHeight = canvas.size.height * 0.5f
    // The gradient radius equals the circle radius, so the color reaches full transparency exactly
    // at the circle's rim and leaves no hard edge.
    canvas.drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(BackgroundGlowTopLeft.copy(alpha = 0.58f), BackgroundGlowTopLeft.copy(alpha = 0.0f)),
            center = topLeftCenter,
            radius = halfWidth
        ),
        radius = halfWidth,
        center = topLeftCenter
    )
    val rightCenter = Offset(canvas.size.width * 0.81f, canvas.size.height * 0.42f)
    canvas.drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(BackgroundGlowRight.copy(alpha = 0.72f), BackgroundGlowRight.copy(alpha = 0.0f)),
            center = rightCenter,
            radius = halfWidth
        ),
        radius = halfWidth,
        center = rightCenter
    )
    // The bottom glow uses half the height instead, 1200px on the same canvas, so it is far larger
    // than the other two on tall screens.
    val bottomCenter = Offset(canvas.size.width * 0.35f, canvas.size.height * 0.84f)
    canvas.drawCircle(
        brush = Brush.radialGradient(
            colors = listOf(BackgroundGlowBottom.copy(alpha = 0.72f), BackgroundGlowBottom.copy(alpha = 0.0f)),
            center = bottomCenter,
            radius = halfHeight
        ),
        radius = halfHeight,
        center = bottomCenter
    )
}

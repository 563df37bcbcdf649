/*
 * Builds the record and stop-recording controls: RecordButton reuses the 80dp BorderCircleButton
 * with a filled 32dp circle, while StopRecordingButton draws its own translucent circle and
 * handles clicks itself.
 */
package caldanor.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.recordColor

@Composable
fun RecordButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    BorderCircleButton(
        modifier = modifier.size(buttonSize),
        enabled = enabled,
        onClick = onClick,
    ) {
        Box(modifier = Modifier.size(iconSize).background(recordColor, shape = CircleShape))
    }
}

/**
 * backgroundAlpha is used as the circle's diameter in dp; the default, stopButtonSize.value, is
 * 100f, giving 100dp. Clipping before clickable keeps the click ripple inside the circle.
 */
@Composable
fun StopRecordingButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundAlpha: Float = stopButtonSize.value,
    enabled: Boolean = true,
) {
    // Translucent circle with a rounded square stop mark in the middle.
    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(color = overlayColor, shape = CircleShape)
            .size(backgroundAlpha.dp)
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The stop mark is a 30dp square with a 10dp corner radius, colored recordColor like
        // RecordButton's circle.
        Box(modifier = Modifier.background(color = recordColor, shape = RoundedCornerShape(10.dp)).size(stopIconSize))
    }
}

private val buttonSize: Dp = 80.dp
private val iconSize: Dp = 32.dp
private val stopButtonSize: Dp = 100.dp
private val stopIconSize: Dp = 30.dp
/**
 * Color(Long) reads the literal as ARGB, so its leading byte makes this white partly transparent.
 */
private val overlayColor: Color = Color(0xBFFFFFFF)

package editor.ui.component

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The thumb of the colour wheel's hue bar, saturation-value plane and alpha slider: a white ring. */
@Composable
fun ColorPanelIndicator(size: Dp, modifier: Modifier = Modifier) {
    Box(modifier.size(size).border(2.dp, Color.White, CircleShape))
}

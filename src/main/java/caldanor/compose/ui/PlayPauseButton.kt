/*
 * Builds play and pause controls on BorderCircleButton at an 80dp size, differing only in the icon
 * drawn inside: a single 32dp square for play, two smaller squares for pause.
 */
package caldanor.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun PlayButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    BorderCircleButton(
        modifier = modifier.size(buttonSize),
        enabled = enabled,
        onClick = onClick,
    ) {
        Box(modifier = Modifier.size(iconSize).background(CircularTheme.Colors.RecordButton.playColor))
    }
}

@Composable
fun PauseButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    BorderCircleButton(
        modifier = modifier.size(buttonSize),
        enabled = enabled,
        onClick = onClick,
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each pause square is 32dp × 0.6 = 19.2dp per side; with the 8dp gap the pair spans
            // 46.4dp.
            Box(modifier = Modifier.size(iconSize * 0.6f).background(CircularTheme.Colors.RecordButton.pauseColor))
            Box(modifier = Modifier.size(iconSize * 0.6f).background(CircularTheme.Colors.RecordButton.pauseColor))
        }
    }
}

/**
 * Top-level private values are scoped to this file, so RecordControls.kt can declare its own
 * buttonSize and iconSize without a clash.
 */
private val buttonSize: Dp = 80.dp
private val iconSize: Dp = 32.dp

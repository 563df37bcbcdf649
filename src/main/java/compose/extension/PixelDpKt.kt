package compose.extension

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/** This many pixels, in dp of the current display. */
@Composable
fun Int.pxIntToDp(): Dp = with(LocalDensity.current) { this@pxIntToDp.toDp() }

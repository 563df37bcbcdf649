/*
 * A composable loading indicator: a Material circular spinner in the given colour, centred in a
 * padded box.
 */
package components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * An indeterminate spinner centred in the space the modifier gives it.
 */
@Composable
fun CircularProgressBar(
    modifier: Modifier = Modifier,
    color: Color,
) {
    // The caller's modifier sets the box size; the 24 dp padding keeps the spinner away from the
    // edges.
    Box(modifier = modifier.padding(24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = color)
    }
}

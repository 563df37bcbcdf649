/*
 * Holds one shared lambda that draws the record button's inner dot, a circle filled with the
 * palette's record indicator colour.
 */
package caldanor.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.PaletteColors

internal object RecordButtonSingletons {
    /**
     * Putting background before size does not change the result, because the background paints
     * whatever bounds size gives the box, so the dot's diameter is recordButtonInnerSize.
     */
    val recordButtonLambda: @Composable BoxScope.() -> Unit = {
        Box(
            modifier = Modifier
                .background(PaletteColors.recordIndicatorColor(), CircleShape)
                .size(recordButtonInnerSize)
        )
    }
}

/*
 * Provides two ready-made composable lambdas for the text screen. The first is a bold, white, 16
 * sp button label that fits a RowScope content slot. The second is a centered, half-transparent,
 * 18 sp hint line. Each lambda only calls a private drawing function of this object.
 */
package editor.font2

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import editor.ui.R

internal object TextScreenLambdas {
    /**
     * The RowScope receiver lets this lambda fill a row-scoped slot, though its body uses nothing
     * from the scope.
     */
    val textButtonLambda: @Composable RowScope.() -> Unit = {
        drawTextButtonLabel()
    }

    val sampleTextLambda: @Composable () -> Unit = {
        drawSampleText()
    }

    @Composable
    private fun drawTextButtonLabel() {
        Text(
            text = stringResource(R.string.textButtonLabel),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    @Composable
    private fun drawSampleText() {
        // Centering only shows because fillMaxWidth makes the text box wider than the text. The
        // hint is white at alpha 0.5.
        Text(
            text = stringResource(R.string.textInputHint),
            modifier = Modifier.fillMaxWidth(),
            color = Color.White.copy(alpha = 0.5f),
            fontSize = 18.sp,
            textAlign = TextAlign.Center,
        )
    }
}

/*
 * Shows a full-screen import progress view: a looping animation with a percentage below it, on the
 * palette's surface background. The caller passes progress as a fraction and nothing here advances
 * it, so each new value recomposes the percentage text. For example, 0.456 becomes 45.6 and is
 * truncated to "45%", while 1.3 is clamped to 1 and shows "100%".
 */
package app.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import animation.R

import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition

import app.theme.PaletteColors

@Composable
internal fun ImportStickerProgress(
    progress: Float,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.fillMaxSize(),
        color = PaletteColors.surfaceBackground,
    ) {
        // The animation is loaded from a raw resource and remembered across recompositions. The
        // composition stays null until loading finishes, and LottieAnimation draws nothing in the
        // meantime.
        val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.import_sticker_progress))

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // The 160dp top padding pushes the centered column down, so the animation and the
            // percentage sit below the vertical center of the box.
            Column(
                modifier = Modifier.padding(top = 160.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The animation loops without end and does not follow the progress value; only the
                // text below it reflects progress.
                LottieAnimation(
                    composition = composition,
                    modifier = Modifier.size(width = 160.dp, height = 310.dp),
                    iterations = LottieConstants.IterateForever,
                )
                // Progress is clamped to 0..1 and shown as a whole percentage
                Text(
                    text = "${(progress.coerceIn(0f, 1f) * 100).toInt()}%",
                    modifier = Modifier,
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight(590),
                )
            }
        }
    }
}

/*
 * Shows the brush zoom tutorial: a looping animation centred on the editor's valid area with a
 * tooltip below it, whose button reports through onGotItClick, while back presses are swallowed.
 */
package ui.tutorial

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import editor.ui.R.raw as RawResources
import editor.ui.R
import kotlin.math.roundToInt

@Composable
fun BrushZoomTutorial(
    validEditorAreaRect: Rect,
    rootLayoutRect: Rect,
    onGotItClick: () -> Unit,
) {
    // Full-size and transparent, so the editor stays visible behind the animation and tooltip.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Transparent,
    ) {
        // Used both as the animation's size and in the vertical offset, so the centring stays
        // right if the size changes.
        val zoomTutorialMediaSize = 150.dp
        Column(
            modifier = Modifier
                .fillMaxSize()
                // Centers the animation on the valid editor area.
                .offset {
                    // The column centres its content on the root, so x shifts by the gap between
                    // the two centres (edit centre 540 px, root centre 500 px gives 40 px right).
                    // Content starts at the top, so y moves it to the edit centre less half the
                    // media (800 px minus 150 px for 150 dp at density 2 gives 650).
                    IntOffset(
                        x = (validEditorAreaRect.center.x - rootLayoutRect.center.x).roundToInt(),
                        y = (validEditorAreaRect.center.y - (zoomTutorialMediaSize.toPx() / 2)).toInt(),
                    )
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Loops forever; the composition value stays null until the raw resource has loaded.
            LottieAnimation(
                composition = rememberLottieComposition(
                    LottieCompositionSpec.RawRes(RawResources.brushZoomTutorial)
                ).value,
                modifier = Modifier.size(zoomTutorialMediaSize),
                iterations = LottieConstants.IterateForever,
            )
            Spacer(
                modifier = Modifier.height(16.dp)
            )
            // The tooltip's next action is wired to onGotItClick.
            TooltipWithOptionalButtons(
                tooltipText = stringResource(id = R.string.brushZoomTutorialMessage),
                onNext = onGotItClick,
            )
        }
    }
    // Blocks back navigation while the tutorial is shown.
    BackHandler(enabled = true) { }
}

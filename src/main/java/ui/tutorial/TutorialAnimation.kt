/*
 * Shows editor tutorial overlays built from Lottie animations loaded from raw resources. Three
 * hint composables share one private popup that loops a fixed-size animation forever, centered and
 * shifted by a pixel offset. The scale/rotate hint alternates two animations, each played twice,
 * by flipping a state flag when the current one reaches its end, and centers itself inside a given
 * editor rectangle. The finish screen plays a one-shot animation, fades in a message once progress
 * passes 15%, and calls its callback after the animation has ended.
 */
package ui.tutorial

import androidx.annotation.RawRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import com.linecorp.usersticker.editor.R

/**
 * Both dismiss flags are off and the popup is not focusable, so the popup does not take focus and
 * stays on screen until the caller stops composing it.
 */
@Composable
private fun PopupAnimation(
    @RawRes index: Int,
    modifier: Modifier = Modifier,
    offset: IntOffset = IntOffset(0, 0),
) {
    Popup(
        alignment = Alignment.Center,
        offset = offset,
        properties = PopupProperties(
            focusable = false,
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        // The composition is null until the raw resource has been parsed, and IterateForever loops
        // the animation with no end state.
        LottieAnimation(
            composition = rememberLottieComposition(LottieCompositionSpec.RawRes(index)).value,
            modifier = modifier,
            iterations = LottieConstants.IterateForever
        )
    }
}

/**
 * The offset is in pixels and is applied on top of the centered alignment of the popup, so the
 * default of zero leaves the animation in the middle of the window.
 */
@Composable
fun AddImagesTutorialTutorial(
    offset: IntOffset = IntOffset(0, 0)
) {
    PopupAnimation(
        index = R.raw.static_editor_tutorial_tap,
        modifier = Modifier.size(80.dp),
        offset = offset
    )
}

@Composable
fun ChangeDurationTutorial(
    offset: IntOffset = IntOffset(0, 0)
) {
    PopupAnimation(
        index = R.raw.change_duration,
        modifier = Modifier.size(80.dp),
        offset = offset
    )
}

@Composable
fun ReorderAnimationTutorial(
    offset: IntOffset = IntOffset(0, 0)
) {
    PopupAnimation(
        index = R.raw.reordering,
        modifier = Modifier.size(width = 140.dp, height = 85.dp),
        offset = offset
    )
}

@Composable
fun ScaleRotateAnimation(
    modifier: Modifier = Modifier
) {
    // This flag picks which animation is both drawn and playing; the scale animation runs first.
    var showScale by remember { mutableStateOf(true) }

    val scaleComposition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.scale))
    val rotateComposition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.rotate))

    // Each animation advances only while the flag selects it, and after its 2 iterations it
    // reports isAtEnd.
    val scaleAnimationState = animateLottieCompositionAsState(
        composition = scaleComposition,
        isPlaying = showScale,
        iterations = 2
    )
    val rotateAnimationState = animateLottieCompositionAsState(
        composition = rotateComposition,
        isPlaying = !showScale,
        iterations = 2
    )

    // Switch to the other animation once the one currently playing has finished
    LaunchedEffect(scaleAnimationState.isAtEnd, rotateAnimationState.isAtEnd) {
        // Checking the flag first means only the animation that is currently playing can trigger a
        // switch. For example, scale finishes its 2 loops, so the flag becomes false; rotate then
        // plays twice and sets it back to true, and the cycle repeats.
        if (showScale && scaleAnimationState.isAtEnd) {
            showScale = false
        } else if (!showScale && rotateAnimationState.isAtEnd) {
            showScale = true
        }
    }

    Box(modifier = modifier) {
        // Only the active composition is drawn, and its progress is read inside a lambda so each
        // frame uses the latest value.
        if (showScale) {
            LottieAnimation(
                composition = scaleComposition,
                progress = { scaleAnimationState.progress },
                modifier = Modifier.fillMaxSize()
            )
        } else {
            LottieAnimation(
                composition = rotateComposition,
                progress = { rotateAnimationState.progress },
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

@Composable
fun ScaleRotateTutorial(
    editorAreaDpRect: DpRect
) {
    // The inner box is given the rectangle's top-left as its offset and the differences of its
    // edges as its size. For example, left 16dp and right 376dp give a width of 360dp, and the
    // 150dp animation is centered inside that area.
    Box(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .offset(x = editorAreaDpRect.left, y = editorAreaDpRect.top)
                .size(
                    width = editorAreaDpRect.right - editorAreaDpRect.left,
                    height = editorAreaDpRect.bottom - editorAreaDpRect.top
                ),
            contentAlignment = Alignment.Center
        ) {
            ScaleRotateAnimation(modifier = Modifier.size(150.dp))
        }
    }
}

@Composable
fun FinishTutorial(
    onFinishTutorial: () -> Unit,
    index: Int = 0
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // With restartOnPlay false and a single iteration, the animation plays once and then stays
        // on its last frame.
        val compositionResult = rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.finish))
        val animationState = animateLottieCompositionAsState(
            composition = compositionResult.value,
            restartOnPlay = false,
            iterations = 1
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .offset { IntOffset(index, 0) },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            LottieAnimation(
                composition = compositionResult.value,
                progress = { animationState.progress },
                modifier = Modifier.size(width = 260.dp, height = 160.dp)
            )

            // The text appears after 15% of playback. For example, progress 0.1 keeps it hidden
            // and 0.2 shows it, and derivedStateOf recomposes only when the threshold is crossed.
            val showText by remember { derivedStateOf { animationState.progress > 0.15f } }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(114.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                AnimatedVisibility(
                    visible = showText,
                    enter = fadeIn()
                ) {
                    Text(text = stringResource(R.string.editor_tutorial_finish))
                }
            }
        }

        // Finish once the animation has played to the end with a loaded composition
        LaunchedEffect(animationState.isAtEnd, animationState.composition, compositionResult.isComplete) {
            // The keys rerun this check whenever the end flag, the composition or the loading
            // result changes, and the callback fires only when the animation has reached its end
            // and the composition is loaded.
            if (animationState.isAtEnd && animationState.composition != null && compositionResult.isComplete) {
                onFinishTutorial()
            }
        }
    }
}

/*
 * Draws a 32dp image near the bottom-right corner of a given rect and reports press-and-hold
 * through onToggle. Pressing sets the remembered flag and calls onToggle(true); releasing or
 * cancelling the gesture clears it and calls onToggle(false). The same flag is handed to a
 * ToggleDisposable, so leaving composition mid-press still ends with onToggle(false). Nothing is
 * drawn or registered while the rect is null.
 */
package app.editor.togglebutton

import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.DpRect
import editor.ui.DrawableIds

/**
 * Used both as the image size and as part of the corner offset, so changing it moves and resizes
 * the button together.
 */
private val edgeInset = 32.dp

@Composable
fun OriginalMediaToggleButton(
    mediaEditParams: DpRect?,
    modifier: Modifier = Modifier,
    onToggle: (Boolean) -> Unit,
) {
    // The early return also skips the DisposableEffect below, so no disposal callback exists while
    // the rect is null.
    val media = mediaEditParams ?: return
    // Kept across recompositions and shared with the press handler and the disposer, which must
    // all see the same flag.
    val active = remember { mutableStateOf(false) }
    // Shift is right minus 48dp (32 + 16). For example, right = 200dp places the button at 152dp.
    val shiftX = media.right - edgeInset - 16.dp
    // Shift is bottom minus 40dp (32 + 8). For example, bottom = 100dp gives 60dp.
    val shiftY = media.bottom - edgeInset - 8.dp

    // The offset lambda runs at layout time with the current density, so shiftX and shiftY become
    // pixels only there.
    Image(
        painter = painterResource(DrawableIds.originalMediaToggle),
        contentDescription = null,
        modifier = modifier
            .size(edgeInset)
            .offset { toggleOffset(shiftX, shiftY, this) }
            .pointerInput(Unit) {
                // Active while the pointer is held down, inactive once it is released.
                detectTapGestures(onPress = {
                    setToggleChecked(active, true)
                    onToggle(true)
                    tryAwaitRelease()
                    setToggleChecked(active, false)
                    onToggle(false)
                })
            },
    )

    // Keyed on Unit, so it is set up once per entry into composition; its result fires when the
    // button leaves composition.
    DisposableEffect(Unit) { observeToggleEffect(onToggle, active, this) }
}

private fun isChecked(state: MutableState<Boolean>): Boolean = state.value

private fun setChecked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Each Dp becomes pixels and is truncated toward zero; for example, 152dp at density 2.0 gives
 * 304px.
 */
private fun toggleOffset(shiftX: androidx.compose.ui.unit.Dp, shiftY: androidx.compose.ui.unit.Dp, density: Density): IntOffset =
    IntOffset(density.run { shiftX.toPx() }.toInt(), density.run { shiftY.toPx() }.toInt())

/**
 * The returned object captures the same onToggle and flag as the press handler, so it sees whether
 * a press is still open.
 */
private fun observeToggleEffect(
    onToggle: (Boolean) -> Unit,
    active: MutableState<Boolean>,
    scope: DisposableEffectScope,
) = ToggleDisposable(onToggle, active)

fun isToggleChecked(state: MutableState<Boolean>): Boolean = isChecked(state)

fun setToggleChecked(state: MutableState<Boolean>, value: Boolean) = setChecked(state, value)

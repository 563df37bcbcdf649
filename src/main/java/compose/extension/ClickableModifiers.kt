package compose.extension

import android.os.SystemClock
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/**
 * A click with the ripple indication, taken only while [enabled].
 */
fun Modifier.rippleClickable(
    enabled: Boolean = true,
    onClick: () -> Unit,
): Modifier = composed {
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = ripple(),
        enabled = enabled,
        onClick = onClick,
    )
}

/**
 * The click of a list item: the whole item shows the ripple and takes the tap.
 */
fun Modifier.clickableItem(onClick: () -> Unit): Modifier = rippleClickable(onClick = onClick)

/**
 * A click that drops taps coming within [SAFE_CLICK_INTERVAL_MS] of the last one taken, so a
 * double tap runs [onClick] once. With [accessibilityEnabled] false the tap is read from the
 * pointer alone and no click action is offered to accessibility services.
 */
fun Modifier.safeClickable(
    enabled: Boolean = true,
    accessibilityEnabled: Boolean = true,
    onClick: () -> Unit,
): Modifier = composed {
    val currentOnClick = rememberUpdatedState(onClick)
    val lastClickAt = remember { longArrayOf(0L) }
    val onSafeClick: () -> Unit = {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickAt[0] >= SAFE_CLICK_INTERVAL_MS) {
            lastClickAt[0] = now
            currentOnClick.value()
        }
    }
    if (accessibilityEnabled) {
        clickable(enabled = enabled, onClick = onSafeClick)
    } else if (enabled) {
        pointerInput(Unit) { detectTapGestures(onTap = { onSafeClick() }) }
    } else {
        this
    }
}

private const val SAFE_CLICK_INTERVAL_MS = 500L

/**
 * This length in pixels at the current density.
 */
val Dp.px: Float
    @Composable
    get() = with(LocalDensity.current) { this@px.toPx() }

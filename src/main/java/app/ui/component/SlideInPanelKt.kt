/*
 * Two overlays for a BoxWithConstraintsScope that animate a panel vertically by the container's
 * full measured height, so the panel starts and ends fully outside the box.
 * SlideDownPanelWithScrim puts a Scrim under a panel that drops from the top, while SlideInPanel
 * has no scrim and rises from the bottom; both link the back gesture to onDismiss.
 */
package app.ui.component

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.zIndex
import androidx.compose.foundation.layout.statusBarsPadding

@Composable
fun BoxWithConstraintsScope.SlideDownPanelWithScrim(
    visible: Boolean,
    modifier: Modifier = Modifier,
    onDismiss: (() -> Unit)? = null,
    panelContent: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    // maxHeight is the enclosing box's constraint, not the device screen; at 800.dp and density
    // 2.0 this is 1600 px, so the panel enters from -1600 px, just above the top edge.
    val screenHeightPx = with(LocalDensity.current) { maxHeight.roundToPx() }

    // The Scrim gets zIndex 30 and the panel 31, so the panel always draws over it; the lambda
    // does nothing when onDismiss is null.
    Scrim(
        { onDismiss?.invoke() },
        visible,
        Modifier.zIndex(30.0f),
        Color.Black,
    )

    // The panel starts above the container and slides down into place.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier.statusBarsPadding().zIndex(31.0f),
        enter = slideInVertically(initialOffsetY = { -screenHeightPx }) + fadeIn(initialAlpha = 0.3f),
        exit = slideOutVertically(targetOffsetY = { -screenHeightPx }) + fadeOut(),
        content = panelContent,
    )

    // Enabled only while shown and dismissible, so otherwise back presses go to outer handlers.
    BackHandler(enabled = visible && onDismiss != null) {
        onDismiss?.invoke()
    }
}

@Composable
fun BoxWithConstraintsScope.SlideInPanel(
    visible: Boolean,
    modifier: Modifier = Modifier,
    onDismiss: (() -> Unit)? = null,
    panelContent: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    // The same height, taken as a positive offset, parks the panel below the bottom edge; no
    // zIndex is set here, so stacking follows composition order.
    val screenHeightPx = with(LocalDensity.current) { maxHeight.roundToPx() }

    // The panel starts below the container and slides up into place.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier.statusBarsPadding(),
        enter = slideInVertically(initialOffsetY = { screenHeightPx }) + fadeIn(initialAlpha = 0.3f),
        exit = slideOutVertically(targetOffsetY = { screenHeightPx }) + fadeOut(),
        content = panelContent,
    )

    BackHandler(enabled = visible && onDismiss != null) {
        onDismiss?.invoke()
    }
}

package caldanor.compose.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun BoxScope.SimpleLeftSideDrawer(
    visible: Boolean,
    modifier: Modifier = Modifier,
    drawerContent: @Composable () -> Unit = {},
) {
    // Enter and exit both offset by the drawer's full width negated, so it slides in from and back
    // out past the left edge, 320 ms each way.
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.align(Alignment.CenterStart),
        enter = slideInHorizontally(
            animationSpec = tween(durationMillis = 320),
            initialOffsetX = { -it },
        ),
        exit = slideOutHorizontally(
            animationSpec = tween(durationMillis = 320),
            targetOffsetX = { -it },
        ),
    ) {
        // align is applied to the AnimatedVisibility in the parent Box, so the drawer always sits
        // at the vertical centre of the parent's left edge.
        Box(
            modifier = modifier,
            contentAlignment = Alignment.CenterStart,
        ) {
            drawerContent()
        }
    }
}

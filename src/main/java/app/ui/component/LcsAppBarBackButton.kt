/*
 * Draws the app bar's back arrow with an accessibility label from resources. A tap goes to the
 * caller's handler, or to the back dispatcher of the nearest owner in the composition.
 */
package app.ui.component

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.R

/**
 * The back button of an app bar. Without an onClick it presses back on the screen's
 * OnBackPressedDispatcher.
 */
@Composable
fun LcsAppBarBackButton(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    tint: Color = LocalContentColor.current,
) {
    // This is read during composition and captured by the click lambda. It is null when no owner
    // is provided, and then a tap without an onClick does nothing.
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // When a handler is given, onClick?.invoke() yields Unit rather than null, so the elvis branch
    // runs only when onClick is null.
    IconButton(
        onClick = { onClick?.invoke() ?: dispatcher?.onBackPressed() },
        modifier = modifier,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_app_bar_back),
            contentDescription = stringResource(R.string.app_bar_back),
            tint = tint,
        )
    }
}

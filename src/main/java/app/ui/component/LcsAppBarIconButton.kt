/*
 * Wraps a drawable resource in a Material icon button and passes each tap straight to the caller.
 */
package app.ui.component

import androidx.annotation.DrawableRes
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

/** An app bar button that shows the drawable [icon]. */
@Composable
fun LcsAppBarIconButton(
    @DrawableRes icon: Int,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    IconButton(onClick = onClick, modifier = modifier) {
        // With a null content description, the icon has no accessibility label of its own.
        Icon(painterResource(icon), contentDescription = null)
    }
}

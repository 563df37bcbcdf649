/*
 * Shows a full-width circular progress indicator in the primary color; it takes no parameters, so
 * callers cannot restyle it.
 */
package screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource

import components.CircularProgressBar

import resources.R

@Composable
internal fun CommonLoadingScreen() {
    CircularProgressBar(
        modifier = Modifier.fillMaxWidth(),
        color = colorResource(R.color.primary),
    )
}

/*
 * Holds the app bar title content for the package preview screen as a single shared composable
 * lambda.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import preview.R
import app.theme.TextStyles

/**
 * App bar title of the package preview screen.
 */
object PackagePreviewSingletons {
    /**
     * Being a val in an object, this lambda is created once, so every caller receives the same
     * instance.
     */
    val contentLambda: @Composable RowScope.() -> Unit = {
        Content()
    }

    /**
     * Reads the localized title and keeps it to one line, cutting it off with an ellipsis when it
     * is too long.
     */
    @Composable
    private fun Content() {
      val title = stringResource(R.string.package_preview_title)
      Text(title, overflow = TextOverflow.Ellipsis, maxLines = 1, style = TextStyles.appBarTitle)
    }
}

/*
 * Holds the app bar title content for the submitted package status screen as one shared composable
 * lambda.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import status.R
import app.theme.TextStyles

/**
 * App bar title of the submitted package status screen.
 */
object SubmittedPackageStatusSingletons {
    /**
     * The lambda is stored once in the object, so each read returns the same instance, which
     * delegates to Content.
     */
    val contentLambda: @Composable RowScope.() -> Unit = {
        Content()
    }

    @Composable
    private fun Content() {
        val title = stringResource(R.string.submitted_package_status_title)
        // The title is limited to a single line and ends in an ellipsis when it does not fit.
        Text(
            text = title,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyles.appBarTitle,
        )
    }
}

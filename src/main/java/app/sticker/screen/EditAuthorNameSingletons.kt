package app.sticker.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.resources.R.string as StringIds

// Composable lambdas shared by the edit author name screen.
object EditAuthorNameSingletons {

    /**
     * Both lambdas are created once and reused. The title stays on one line.
     */
    val appBarTitleLambda: @Composable () -> Unit = {
        Text(stringResource(StringIds.editAuthorNameTitle), overflow = TextOverflow.Ellipsis, maxLines = 1)
    }

    // The label string is looked up on each run of the body, not stored in the lambda.
    val textButtonLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(StringIds.editAuthorNameButtonLabel))
    }
}

/*
 * Keeps composable lambdas for the my-information screen as properties of one object, so each is
 * created once and every call site receives the same lambda instance.
 */
package myinfo.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import res.StringRes
import theme.TextStyles

// Shared composable lambdas for the my-information screen's text button and app bar title.
internal object MyInfoSingletons {

    public val textButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(StringRes.my_information_text_button),
            style = TextStyles.textButtonStyle(),
        )
    }

    /**
     * The title is capped at one line and ends in an ellipsis when it overflows, so a long string
     * cannot wrap onto a second line.
     */
    public val appBarTitleLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(StringRes.my_information_title),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyles.appBarTitleStyle(),
        )
    }
}

/*
 * Holds composable lambdas as object properties; screenLambda assembles a white app bar, elevation
 * 1dp, from a back button and a one-line title that ellipsizes when too long.
 */
package caldanor.compose.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.TextStyles
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton
import res.R

// App bar content for the after-sale setting done screen.
internal object AfterSaleSettingDoneSingletons {
    /**
     * The body reads navigationIconLambda and titleLambda only when composed, after the object is
     * fully initialized, so their later declaration does not leave them null here.
     */
    val screenLambda: @Composable () -> Unit = {
        LcsAppBar(
            backgroundColor = Color.White,
            navigationIcon = navigationIconLambda,
            title = titleLambda,
            elevation = 1.dp,
        )
    }

    private var navigationIconLambda: @Composable () -> Unit = {
        LcsAppBarBackButton()
    }

    private var titleLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.after_sale_setting_done_title),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyles.appBarTitle,
        )
    }
}

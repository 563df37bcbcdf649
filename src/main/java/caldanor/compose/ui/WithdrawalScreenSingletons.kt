/*
 * Collects composable lambdas as object fields: two button labels, a single-line app-bar title, a
 * notice item for a lazy list, and a body that places the title in LcsAppBar. Both button lambdas
 * use TextStyles.button and differ only in their string resource.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.TextStyles
import app.ui.component.LcsAppBar
import caldanor.withdrawal.R

object WithdrawalScreenSingletons {
    val buttonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.withdrawal_primary_button),
            style = TextStyles.button,
        )
    }

    val secondButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.withdrawal_secondary_button),
            style = TextStyles.button,
        )
    }

    val appBarLambda: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.withdrawal_title),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyles.appBarTitle,
        )
    }

    /**
     * Unlike the other text here, this one takes its colour from a colour resource rather than the
     * theme, with 10 sp type, 10 dp of space above and 20 dp below.
     */
    val itemLambda: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.withdrawal_notice),
            modifier = Modifier.padding(top = 10.dp, bottom = 20.dp),
            color = colorResource(R.color.withdrawal_notice_text),
            fontSize = 10.sp,
        )
    }

    /**
     * Passes appBarLambda as the title, so title text and styling are changed there; the bar is
     * white, raised by 1 dp, and uses the default top app-bar window insets.
     */
    val bodyLambda: @Composable () -> Unit = {
        LcsAppBar(
            containerColor = Color.White,
            title = appBarLambda,
            appBarElevation = 1.dp,
            windowInsets = AppBarDefaults.topAppBarWindowInsets,
        )
    }
}

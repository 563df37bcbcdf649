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
import o2.g_2
import res.StringIds
import res.TutorialHostState
import t1.f2_2

// App bar content for the after-sale setting done screen.
internal object AfterSaleSettingDoneSingletons {
    /**
     * Reads navigationIconLambda and titleLambda only when invoked, so declaring them further down
     * the object does not matter.
     */
    val screenLambda: @Composable () -> Unit = {
        LcsAppBar(
            backgroundColor = Color.i,
            navigationIcon = navigationIconLambda,
            title = titleLambda,
            elevation = 1.dp,
            shape = g_2.c,
        )
    }

    private var navigationIconLambda: @Composable f2_2.() -> Unit = {
        LcsAppBarBackButton(
            buttonType = TutorialHostState.backButton,
        )
    }

    /**
     * Kept to a single line, so a long translated title is cut with an ellipsis instead of growing
     * the bar.
     */
    private var titleLambda: @Composable f2_2.() -> Unit = {
        Text(
            text = stringResource(StringIds.afterSaleSettingDone),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyles.defaultTextStyle(),
        )
    }
}

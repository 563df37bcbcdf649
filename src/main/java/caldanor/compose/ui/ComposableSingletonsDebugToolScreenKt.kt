package caldanor.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.theme.TextStyles
import app.ui.component.LcsAppBar
import app.ui.component.LcsAppBarBackButton

@kotlin.Suppress(names = ["unused"])
internal object ComposableSingletonsDebugToolScreenKt {
    /**
     * Passed as titleContent, so the back button sits in the app bar's title slot.
     */
    private val debugTopBarContent: @Composable RowScope.() -> Unit = {
        LcsAppBarBackButton()
    }

    /**
     * Passed as actionsContent, so the label sits in the actions slot rather than the title.
     */
    private val debugLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "DEBUG",
            style = TextStyles.appBarTitle()
        )
    }

    // Top bar of the debug tool screen: back button plus a "DEBUG" label.
    val content: @Composable () -> Unit = {
        LcsAppBar(
            windowInsets = AppBarDefaults.topAppBarWindowInsets,
            backgroundColor = Color.b.i(),
            titleContent = debugTopBarContent,
            actionsContent = debugLabel,
            elevation = 1.dp
        )
    }
}

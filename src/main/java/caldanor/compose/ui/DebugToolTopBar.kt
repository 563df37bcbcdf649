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

internal object DebugToolTopBar {
    /**
     * Passed as the left slot: the back button.
     */
    private val debugTopBarContent: @Composable RowScope.() -> Unit = {
        LcsAppBarBackButton()
    }

    /**
     * Passed as the center slot: the screen's label.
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
            color = Color.White,
            left = debugTopBarContent,
            center = debugLabel,
            elevation = 1.dp
        )
    }
}

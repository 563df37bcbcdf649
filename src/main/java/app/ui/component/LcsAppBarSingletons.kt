/*
 * Keeps composable lambdas as fields of one object, so each lambda instance is created once and
 * shared by every caller. The six public RowScope lambdas are empty and emit nothing. The private
 * ones each draw a single Text in the same yellow, and the two labels are centred on a full-width
 * red background.
 */
package app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.layout.RowScope

object LcsAppBarSingletons {
    val appBarLambda139: @Composable RowScope.() -> Unit = {}

    val appBarLambda140: @Composable RowScope.() -> Unit = {}

    val appBarLambda141: @Composable RowScope.() -> Unit = {}

    val appBarLambda56: @Composable RowScope.() -> Unit = {}

    val appBarLambda57: @Composable RowScope.() -> Unit = {}

    val appBarLambda58: @Composable RowScope.() -> Unit = {}

    private val leftLabel: @Composable () -> Unit = {
        Text(
            "LEFT",
            modifier = Modifier.fillMaxWidth().background(Color.Red),
            color = Color(0xFFFFCA0E),
            textAlign = TextAlign.Center
        )
    }

    /**
     * The modifier order is reversed from leftLabel, yet background draws at the size set by the
     * later fillMaxWidth, so the result looks the same.
     */
    private val rightLabel: @Composable () -> Unit = {
        Text(
            "RIGHT",
            modifier = Modifier.background(Color.Red).fillMaxWidth(),
            color = Color(0xFFFFCA0E),
            textAlign = TextAlign.Center
        )
    }

    private val renewAction: @Composable RowScope.() -> Unit = {
        Text(
            "Renew",
            color = Color(0xFFFFCA0E)
        )
    }

    private val previewAction: @Composable RowScope.() -> Unit = {
        Text(
            "Preview",
            color = Color(0xFFFFCA0E)
        )
    }
}

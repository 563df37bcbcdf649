package zenretia.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import app.ui.component.LcsAppBarBackButton

/**
 * One shared lambda instance, reused instead of building a new lambda at each call site.
 */
object AppBarRenewSingletons {
    // App bar actions slot: a back button with all default arguments
    val appBarRenewLambda: @Composable RowScope.() -> Unit = {
        LcsAppBarBackButton()
    }
}

/*
 * Holds a composable row-content lambda showing the my-page button label, stored in an object so
 * one instance is reused.
 */
package compose.mypage

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import core.resources.R

object MyPageMainContentSingletons {
    val buttonLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.my_page_button_label))
    }
}

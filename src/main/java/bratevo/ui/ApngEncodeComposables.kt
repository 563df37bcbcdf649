/*
 * Holds two composable lambdas: one shows an "Encode" label inside a row, and the other is an
 * empty content slot.
 */
package bratevo.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ApngEncodeComposables {

    val buttonLambda: @Composable RowScope.() -> Unit = {
        Text("Encode")
    }

    val contentLambda: @Composable () -> Unit = {
    }
}

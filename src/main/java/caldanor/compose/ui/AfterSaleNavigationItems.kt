/*
 * Renders two debug navigation rows inside a lazy list item: one opens the after-sale screen for a
 * free sticker package and one opens it for a paid package. Each row's click handler is an action
 * object built from the same DebugToolActions and remembered in the composition.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.camera.DebugToolActions
import app.sticker.component.NavigationSettingItem

class AfterSaleNavigationItems(
    private val actions: DebugToolActions,
) {
    @Composable
    private fun LazyItemScope.composeItem() {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
        ) {
            // Keyed on actions, so recompositions pass the same action instance and a new
            // actions object yields a new action.
            val freePackageAction = remember(actions) { OpenFreeAfterSaleScreenAction(actions) }
            NavigationSettingItem(
                text = "Show after sale screen of free sticker package",
                onClick = freePackageAction,
            )
            val paidPackageAction = remember(actions) { OpenPaidAfterSaleScreenAction(actions) }
            NavigationSettingItem(
                text = "Show after sale screen of paid sticker package",
                onClick = paidPackageAction,
            )
        }
    }

    /**
     * The operator form lets a caller write `items(this)` inside an item { } block, which
     * delegates to composeItem on that scope.
     */
    @Composable
    operator fun invoke(receiver: LazyItemScope) =
        receiver.composeItem()
}

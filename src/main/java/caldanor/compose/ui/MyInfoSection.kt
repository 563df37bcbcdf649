package caldanor.compose.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.camera.DebugToolActions
import app.sticker.component.NavigationSettingItem

/**
 * Every row builds its click handler from the shared actions.
 */
class MyInfoSection(
    private val actions: DebugToolActions
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            // remember keyed on actions reuses each handler across recompositions and
            // rebuilds it only when a different actions object is supplied.
            NavigationSettingItem(
                text = "Open MyInformationActivity in not edit mode",
                onClick = remember(actions) { OpenMyInformationViewModeAction(actions) }
            )
            NavigationSettingItem(
                text = "Open MyInformationActivity in edit mode",
                onClick = remember(actions) { OpenMyInformationEditModeAction(actions) }
            )
            NavigationSettingItem(
                text = "Open EditAuthorNameActivity",
                onClick = remember(actions) { OpenEditAuthorNameAction(actions) }
            )
        }
    }
}

/*
 * Offers two rows that re-arm show-once flags in AppPreferences. Each row uses an action that sets
 * its flag back to true and shows a short confirmation toast.
 */
package caldanor.compose.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import app.prefs.AppPreferences
import app.sticker.component.NavigationSettingItem

class ResetFlagsSection(
    private val prefs: AppPreferences
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            val context: Context = LocalContext.current
            // Both handlers are keyed on prefs and context, so recompositions reuse them and they
            // are rebuilt only when either object changes; the Context is needed for the toast.
            NavigationSettingItem(
                text = "Reset guideline show-once flag",
                onClick = remember(prefs, context) { ResetGuidelineAction(prefs, context) }
            )
            NavigationSettingItem(
                text = "Reset On device AI survey show-once flag",
                onClick = remember(prefs, context) { ResetSurveyAction(prefs, context) }
            )
        }
    }
}

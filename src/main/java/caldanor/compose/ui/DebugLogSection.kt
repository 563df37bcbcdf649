/*
 * Lays out three debug rows in a full-width column, each a NavigationSettingItem bound to its own
 * click handler; the LazyItemScope argument is not read.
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
import app.sticker.component.NavigationSettingItem

class DebugLogSection {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            val context: Context = LocalContext.current
            // This handler needs the current Context, so it is remembered per context:
            // recompositions reuse it and a different Context builds a new one.
            NavigationSettingItem(
                text = "Sending a debug log to remote",
                onClick = remember(context) { LogDebugMessageAction(context) }
            )
            NavigationSettingItem(
                text = "Generate an ANR",
                onClick = SleepFiveMinutesAction
            )
            // ThrowExceptionAction is a singleton object, so it is passed as is without remember;
            // tapping this row throws a RuntimeException from the click handler.
            NavigationSettingItem(
                text = "Generate an Exception",
                onClick = ThrowExceptionAction
            )
        }
    }
}

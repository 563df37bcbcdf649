/*
 * Builds an LCM debug block of two rows: one invalidates the access token through actions, the
 * other shows a last-request time and reacts to taps. That time lives in local Compose state
 * seeded from LongStore. A derived state turns it into display text through
 * LaunchTimeTextSupplier, and SetLastLaunchTimeAction receives the same MutableState the text is
 * derived from.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.camera.DebugToolActions
import app.imageutil.LongStore
import app.sticker.component.DescriptionSettingItem
import app.sticker.component.NavigationSettingItem
import compose.extension.rippleClickable

class LcmTokenSection(
    private val actions: DebugToolActions
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            NavigationSettingItem(
                text = "Invalid LCM access token",
                onClick = remember(actions) { InvalidateAccessTokenAction(actions) }
            )
            // Starts from the stored request time, or 0 when none is stored
            val lastRequestTime: MutableState<Long> = remember { mutableStateOf(LongStore.value ?: 0L) }
            // derivedStateOf recomputes the text only when a state read inside the supplier
            // changes; remember without keys keeps this one instance for as long as the
            // composition lives.
            val pendingString: State<String> = remember { derivedStateOf(LaunchTimeTextSupplier(lastRequestTime)) }
            DescriptionSettingItem(
                title = "Set last ObdeNex Packages request time",
                description = readPendingString(pendingString),
                modifier = Modifier.rippleClickable(
                    onClick = remember(actions) { SetLastLaunchTimeAction(actions, lastRequestTime) }
                ),
            )
        }
    }
}

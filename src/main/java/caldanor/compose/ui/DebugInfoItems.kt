/*
 * Renders a lazy-list item showing device details and two token viewers. The locale string comes
 * from the constructor, and the time zone is read during composition. Each viewer keeps a
 * visibility flag and a text value in Compose state and passes both to its row's action along with
 * the coroutine scope. It then composes a copy-to-clipboard dialog when its check on that flag
 * passes.
 */
package caldanor.compose.ui

import android.icu.util.TimeZone
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.sticker.component.DescriptionSettingItem
import app.sticker.component.NavigationSettingItem
import app.camera.DebugToolActions
import kotlinx.coroutines.CoroutineScope

class DebugInfoItems(
    private val localeMobileNetwork: String,
    private val coroutineScope: CoroutineScope,
    private val actions: DebugToolActions
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
            ) {
                DescriptionSettingItem("Locale Mobile Network", localeMobileNetwork)
                // The zone id is not remembered, so it is read again on each recomposition and
                // follows the default zone at that moment.
                DescriptionSettingItem("Time Zone", TimeZone.getDefault().id)

                // Plain remember keeps these states only while this item stays composed. If the
                // lazy list disposes the item, both states go back to their initial values.
                val showToken = remember { mutableStateOf(false) }
                val token = remember { mutableStateOf("") }
                // The action and the dialog below receive the same two state objects, which is how
                // the row and the dialog share data.
                NavigationSettingItem(
                    "Show firebase message device token",
                    remember(coroutineScope, actions) { LaunchFetchAction(coroutineScope, actions, token, showToken) },
                )
                // The dialog stays open until it is dismissed and resets both states
                if (isTokenShown(showToken)) {
                    val tokenValue = readTextOf(token)
                    showCopyToClipboardDialog(
                        "Firebase message device token",
                        tokenValue,
                        remember { ResetStateAction(showToken, token) },
                        remember(actions) { CopyToClipboardRef(actions) }
                    )
                }

                // This second pair of states backs the LCM token row and is independent of the
                // pair above. It is wired the same way but uses its own action, reset and copy
                // objects.
                val showLcmToken = remember { mutableStateOf(false) }
                val lcmToken = remember { mutableStateOf("") }
                NavigationSettingItem(
                    "Show LCM access token",
                    remember(coroutineScope, actions) { LoadStateAction(coroutineScope, actions, lcmToken, showLcmToken) }
                )
                if (isLcmTokenShown(showLcmToken)) {
                    val tokenValue = readStringOf(lcmToken)
                    showCopyToClipboardDialog(
                        "LCM Access Token",
                        tokenValue,
                        remember { ResetDialogStateAction(showLcmToken, lcmToken) },
                        remember(actions) { CopyToClipboardRef2(actions) }
                    )
                }
            }
        }
    }
}

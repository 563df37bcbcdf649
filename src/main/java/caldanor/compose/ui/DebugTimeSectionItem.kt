/*
 * Renders three timestamp rows read from AppPreferences in a lazy list item, plus a row that calls
 * actions.triggerLocalPush. Each timestamp row holds its value in a remembered MutableState seeded
 * from prefs. It derives its description text from that state with formatTimestamp. It hands the
 * same state to a remembered action, which runs when the row is tapped. Because the text is
 * derived from the state, any value written into the state shows up in the description on the next
 * recomposition.
 */
package caldanor.compose.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.camera.DebugToolActions
import app.prefs.AppPreferences
import app.sticker.component.DescriptionSettingItem
import app.sticker.component.NavigationSettingItem
import compose.extension.rippleClickable

class DebugTimeSectionItem(
    private val actions: DebugToolActions,
    private val prefs: AppPreferences,
) {
    /**
     * Every row follows the same order: state, then derived text, then action, then the item. The
     * action is built after the state because it takes that state as an argument.
     */
    @Composable
    private fun LazyItemScope.composeItem() {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
        ) {
            // The state is seeded only on the first composition, because later recompositions
            // return the remembered state. So prefs.lastLaunchTimestamp is read once each time
            // this block enters the composition.
            val lastLaunchTime = remember { mutableStateOf(prefs.lastLaunchTimestamp) }
            // derivedStateOf reruns formatTimestamp only when lastLaunchTime.value changes, not on
            // every recomposition of the column.
            val currentLaunchTime by remember { derivedStateOf { lastLaunchTime.value.formatTimestamp() } }
            // The action is rebuilt only when actions or prefs change. It receives lastLaunchTime,
            // so the description follows any value it writes there.
            val setLastLaunchTimeAction =
                remember(actions, prefs) { LongPreferenceAction(actions, lastLaunchTime, prefs) }
            DescriptionSettingItem(
                modifier = Modifier.rippleClickable(
                    onClick = setLastLaunchTimeAction,
                ),
                title = "Set last launch time",
                description = currentLaunchTime,
            )

            // This row uses the same pattern as the launch-time row, seeded once from
            // prefs.reviewDialogLastShownTimestamp.
            val lastAppReviewDialogTime = remember { mutableStateOf(prefs.reviewDialogLastShownTimestamp) }
            val lastAppReviewDialogTimeAppText by remember {
                derivedStateOf { lastAppReviewDialogTime.value.formatTimestamp() }
            }
            val setLastAppReviewDialogAction =
                remember(actions, prefs) { SecondLongPreferenceAction(actions, lastAppReviewDialogTime, prefs) }
            DescriptionSettingItem(
                modifier = Modifier
                    .rippleClickable(
                        onClick = setLastAppReviewDialogAction,
                    ),
                title = "Set last app review time",
                description = lastAppReviewDialogTimeAppText,
            )

            // This row is seeded once from prefs.oaDialogLastShownTimestamp. Its action gets this
            // row's own state, so each row updates independently of the others.
            val lastOaDialogTime = remember { mutableStateOf(prefs.oaDialogLastShownTimestamp) }
            val oaDialogLastShownTimeText by remember {
                derivedStateOf { lastOaDialogTime.value.formatTimestamp() }
            }
            val setOaDialogShownAction =
                remember(actions, prefs) { ThirdLongPreferenceAction(actions, lastOaDialogTime, prefs) }
            DescriptionSettingItem(
                modifier = Modifier
                    .rippleClickable(onClick = setOaDialogShownAction),
                title = "Set last OA dialog shown time",
                description = oaDialogLastShownTimeText,
            )
            // Keyed on actions only, because this action takes nothing from prefs.
            val pushAction = remember(actions) { PushLocalNotificationRef(actions) }
            NavigationSettingItem(
                text = "Push local notification",
                onClick = pushAction,
            )
        }
    }

    /**
     * A caller renders these rows by invoking the instance with an item's LazyItemScope, for
     * example `section(this)` inside item { }.
     */
    @Composable
    operator fun invoke(receiver: LazyItemScope) =
        receiver.composeItem()
}

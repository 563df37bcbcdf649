/*
 * Runs the step for one PopupType and calls onPopupDone when that step ends, letting the caller
 * continue its popup sequence.
 */
package com.linecorp.usersticker.activity

import app.tutorial.TutorialState
import com.linecorp.usersticker.model.PopupType

internal inline fun MainPageActivity.runPopupChain(
    type: PopupType,
    activity: MainPageActivity,
    crossinline onPopupDone: () -> Unit,
    tutorialState: TutorialState,
) {
    // None, OADialog, MainPageV2Tutorial and LanPopup do nothing here, and onPopupDone is not
    // called for them.
    when(type) {
        // Nothing to show for these popup types.
        is PopupType.None, is PopupType.OADialog, is PopupType.MainPageV2Tutorial, is PopupType.LanPopup -> Unit

        is PopupType.PostNotification -> {
            // Without permission, onPopupDone runs from the request's callback; with permission
            // already granted it runs immediately.
            if (!MainPageActivity.hasNotificationPermissionOf(activity))
                MainPageActivity.requestPostNotificationOf(activity) { onPopupDone() }
            else
                onPopupDone()
        }

        is PopupType.TopTutorial -> tutorialState.apply {
            // The dismiss callback is registered before showTutorials, so it is already in place
            // when the tutorials appear.
            setOnDismiss { onPopupDone() }
            showTutorials(
                tutorials = type.tutorialList,
                enableAutoScroll = type.autoScroll
            )
        }
    }
}

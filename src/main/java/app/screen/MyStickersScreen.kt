/*
 * Declares the click and gesture analytics events for the my stickers screen. Each section object
 * supplies a name, and its nested event objects pass the screen name and that section name to
 * their base class, so every event object here is built on both names. Objects extending
 * ScreenEvent build events from a target string, while those extending ScreenActionEvent build
 * them from a UserAction value.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenActionEvent
import analytics2.ScreenEvent
import analytics2.UserAction

internal object MyStickersScreen : BaseEvent("top_my_stickers") {

    object DraftsSection : NamedValue("drafts") {

        object DraftsEvents : ScreenEvent(MyStickersScreen.name, DraftsSection.name) {

            fun onStickerFolder() = createEvent("sticker_folder")
        }

        /**
         * Shares SWIPE_TO_DELETE with SubmittedSwipeEvents, so only the section name passed to the
         * base class tells the two apart.
         */
        object DraftsSwipeEvents : ScreenActionEvent(MyStickersScreen.name, DraftsSection.name) {

            fun onSwipeToDelete() = createEvent(UserAction.SWIPE_TO_DELETE)
        }
    }

    object SubmittedSection : NamedValue("submitted") {

        object SubmittedEvents : ScreenEvent(MyStickersScreen.name, SubmittedSection.name) {

            fun onItem() = createEvent("submitted_item")

            fun onEmptyRefresh() = createEvent("submitted_empty_refresh")

            fun onRegisterSeller() = createEvent("submitted_set_user_info")

            fun onSetCreatorName() = createEvent("submitted_set_creator_name")

            fun onVerifyEmail() = createEvent("submitted_view_sent_email")
        }

        object SubmittedSwipeEvents : ScreenActionEvent(MyStickersScreen.name, SubmittedSection.name) {

            fun onPullToRefresh() = createEvent(UserAction.PULL_TO_REFRESH)

            fun onSwipeToDelete() = createEvent(UserAction.SWIPE_TO_DELETE)
        }
    }

    /**
     * The section string equals the screen's own name, so header events pass the same value in
     * both slots.
     */
    object HeaderSection : NamedValue("top_my_stickers") {

        object HeaderEvents : ScreenEvent(MyStickersScreen.name, HeaderSection.name) {

            fun onCreateBottomBar() = createEvent("create_bottom_bar")

            fun onDraftsTab() = createEvent("drafts_tab")

            fun onSubmittedTab() = createEvent("submitted_tab")

            fun onNotice() = createEvent("notifications")

            fun onSettings() = createEvent("settings")
        }
    }

    /**
     * This dialog and the folder dialog below both use the ok and cancel targets, so only the
     * section name passed to the base class differs between them.
     */
    object DeleteSubmittedDialogSection : NamedValue("delete_submitted_package_dialog") {

        object DeleteSubmittedDialogEvents : ScreenEvent(MyStickersScreen.name, DeleteSubmittedDialogSection.name) {

            fun onOk() = createEvent("ok")

            fun onCancel() = createEvent("cancel")

        }
    }

    object DeleteFolderDialogSection : NamedValue("delete_sticker_folder_dialog") {

        object DeleteFolderDialogEvents : ScreenEvent(MyStickersScreen.name, DeleteFolderDialogSection.name) {

            fun onOk() = createEvent("ok")

            fun onCancel() = createEvent("cancel")

        }
    }
}

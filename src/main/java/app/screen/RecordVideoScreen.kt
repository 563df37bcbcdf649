/*
 * Declares analytics actions for the video recording screen and its dialog. Both action objects
 * pass the outer RecordVideoScreen.screen with their own category. Dialog events therefore share
 * the screen value and differ only by the "record_video_dialog" category. Each function just calls
 * createEvent with a fixed string.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent

@Suppress("UNUSED")
object RecordVideoScreen : BaseEvent("record_video") {
    object RecordVideoDetailScreen : NamedValue("record_video") {
        object RecordVideoActions : ScreenEvent(RecordVideoScreen.screen, RecordVideoDetailScreen.category) {
            fun closeAction() = createEvent("close")
            fun finishAction() = createEvent("finish")
            fun backAction() = createEvent("back")
            /**
             * The logged string is "obdenex", with no underscore. The settings screen uses
             * "obdenex_download" for its own action.
             */
            fun obdenexAction() = createEvent("obdenex")
            /**
             * Preview start and stop, and recording start and stop, are logged as separate events,
             * not as one toggle.
             */
            fun startPreviewAction() = createEvent("start_preview")
            fun stopPreviewAction() = createEvent("stop_preview")
            fun switchCameraAction() = createEvent("switch_camera")
            fun startRecordingAction() = createEvent("start_recording")
            fun stopRecordingAction() = createEvent("stop_recording")
            fun selectFileAction() = createEvent("select_file")
        }
    }

    /**
     * The dialog logs only delete and cancel. The trimming dialogs use the same strings, and only
     * the category tells them apart.
     */
    object RecordVideoDialogScreen : NamedValue("record_video_dialog") {
        object RecordVideoDialogActions : ScreenEvent(RecordVideoScreen.screen, RecordVideoDialogScreen.category) {
            fun deleteAction() = createEvent("delete")
            fun cancelAction() = createEvent("cancel")
        }
    }
}

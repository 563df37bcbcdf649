package app.editor2

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent

/** Events of the video time-range screen (mivodex): its top bar and the play/pause button. */
object EditorLog : BaseEvent("video_time_range") {
    object MivoDex : NamedValue("video_time_range") {
        object TopBar : ScreenEvent(EditorLog.name, MivoDex.name) {
            fun dismiss() = createEvent("close")

            fun confirm() = createEvent("confirm")
        }

        object PlaybackButton : ScreenEvent(EditorLog.name, MivoDex.name) {
            fun play() = createEvent("play")

            fun pause() = createEvent("pause")
        }
    }
}

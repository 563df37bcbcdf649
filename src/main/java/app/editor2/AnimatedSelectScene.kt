package app.editor2

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent

@Suppress("ClassName")
internal object AnimatedSelectScene : BaseEvent("animated_select_scene") {
    object AnimatedSelectSceneRoot : NamedValue("animated_select_scene") {
        /**
         * Screen name comes from the scene and category from the root; both constructors receive
         * the same string.
         */
        object AnimatedSelectSceneActions : ScreenEvent(
            screenName = AnimatedSelectScene.name,
            category = AnimatedSelectSceneRoot.name,
        ) {
            fun startPreview() = createEvent("start_preview")

            fun stopPreview() = createEvent("stop_preview")

            fun cancel() = createEvent("cancel")

            fun finish() = createEvent("finish")
        }
    }
}

/*
 * Adds a createEvent overload to ScreenEvent that puts a sticker type and an optional media type
 * ahead of any extra params before handing them to the base builder.
 */
package app.screen

import analytics2.AnalyticsEvent
import analytics2.CategoryValue
import analytics2.EventParam
import analytics2.MediaType2
import analytics2.ScreenEvent
import analytics2.StickerType2
import analytics2.ValueSource

internal abstract class StickerEventGroup(screen: ValueSource, category: CategoryValue) : ScreenEvent(screen, category) {

    protected fun createEvent(
        stickerTypeEventParam: StickerType2,
        mediaTypeEventParam: MediaType2?,
        targetName: String,
        eventParams: List<EventParam> = listOf(),
    ): AnalyticsEvent.Click {
        // listOfNotNull drops a null media type, so a type, null and [count] become [type, count].
        val params = listOfNotNull(stickerTypeEventParam, mediaTypeEventParam) + eventParams
        return super.createEvent(targetName, params)
    }
}

/*
 * Gives screen event groups a click-event helper that turns a StickerType into its StickerType2
 * parameter and puts it ahead of any extra parameters the caller passes.
 */
package app.screen

import analytics2.AnalyticsEvent
import analytics2.CategoryValue
import analytics2.EventParam
import analytics2.ScreenEvent
import analytics2.StickerType2
import analytics2.ValueSource
import com.linecorp.caldanor.model.StickerType

abstract class StickerEventBase(screen: ValueSource, category: CategoryValue) :
    ScreenEvent(screen, category) {

    protected fun createEvent(
        stickerType: StickerType,
        targetName: String,
        eventParams: List<EventParam> = emptyList(),
    ): AnalyticsEvent.Click {
        // The when is used as a value, so it must cover every StickerType constant, and a new
        // constant stops compilation here until it is mapped.
        val stickerTypeParam =
            when (stickerType) {
                StickerType.STATIC -> StickerType2.STATIC
                StickerType.ANIMATION -> StickerType2.ANIMATED
            }

        return createEvent(targetName, listOf(stickerTypeParam) + eventParams)
    }
}

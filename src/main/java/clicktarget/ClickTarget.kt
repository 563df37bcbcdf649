/*
 * Defines the click events of the image editor's sticker tool: each function builds an event
 * through createEvent under the "sticker" category of ImageEditorScreen, named by the string it
 * passes.
 */
package clicktarget

import analytics2.CategoryValue
import analytics2.ScreenEvent
import screen.ImageEditorScreen

/** The click targets of the photo editor's sticker tool. */
object ClickTarget {
    object Editor {
        object Sticker : ScreenEvent(ImageEditorScreen, CategoryValue("sticker")) {
            fun stickerItem() = createEvent("sticker_item")
            fun lcsCategory() = createEvent("lcs_category")
            fun recentCategory() = createEvent("recent_category")
            fun otherCategory() = createEvent("other_category")
        }
    }
}

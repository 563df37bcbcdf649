/*
 * Names the photo editor's text and font toolbar actions as ScreenEvent objects on
 * ImageEditorScreen, with each toolbar under its own category.
 */
package events

import analytics2.CategoryValue
import analytics2.ScreenEvent
import screen.ImageEditorScreen

/** The actions of the photo editor's text and font toolbars. */
object ToolEvents {
    object TextToolbar {
        object Action {
            object Kind : ScreenEvent(ImageEditorScreen, CategoryValue("text_toolbar")) {
                /**
                 * Text options start at second_option; there is no first option event.
                 */
                fun secondOption() = createEvent("second_option")
                fun thirdOption() = createEvent("third_option")
                fun fourthOption() = createEvent("fourth_option")
                fun fifthOption() = createEvent("fifth_option")
            }
        }
    }

    object FontToolbar {
        object Action {
            object Kind : ScreenEvent(ImageEditorScreen, CategoryValue("font_toolbar")) {
                /**
                 * add_font and select_font share the font_toolbar category.
                 */
                fun addFont() = createEvent("add_font")
                fun selectFont() = createEvent("select_font")
            }
        }
    }
}

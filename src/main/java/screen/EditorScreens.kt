/*
 * Analytics names for the photo editor's screens. Each screen object gives its string through
 * ValueSource, and each nested Events object pairs the image editor screen with one tool category,
 * building its events from action names through createEvent. Every tool has one event for opening
 * its option panel and one for leaving it.
 */
package screen

import analytics2.CategoryValue
import analytics2.ScreenEvent
import analytics2.ValueSource

/** The photo editor's screen for animation stickers. */
object IllustEditorScreen : ValueSource {
    override val value = "illust_editor"
}

/** The photo editor's screen for image stickers, with the events of its tools. */
object ImageEditorScreen : ValueSource {
    override val value = "image_editor"

    object Effect {
        object Events : ScreenEvent(ImageEditorScreen, CategoryValue("effect")) {
            fun viewEffectOption() = createEvent("view_effect_option")
            fun backEffectOption() = createEvent("back_effect_option")
        }
    }

    object Font {
        object Events : ScreenEvent(ImageEditorScreen, CategoryValue("font")) {
            fun viewFontOption() = createEvent("view_font_option")
            fun backFontOption() = createEvent("back_font_option")
        }
    }

    object TextEditor {
        object Events : ScreenEvent(ImageEditorScreen, CategoryValue("text_editor")) {
            fun viewTextEditorOption() = createEvent("view_text_editor_option")
            fun backTextEditorOption() = createEvent("back_text_editor_option")
        }
    }

    object TextOption {
        object Events : ScreenEvent(ImageEditorScreen, CategoryValue("text_option")) {
            fun viewTextEditorTextOption() = createEvent("view_text_editor_text_option")
            /**
             * The text option records leaving as close, where the other tools record back.
             */
            fun closeTextEditorTextOption() = createEvent("close_text_editor_text_option")
        }
    }
}

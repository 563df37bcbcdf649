/*
 * Groups the photo editor's click events by tool. Each group is a ScreenEvent companion on
 * ImageEditorScreen with its own category, and each function names one option.
 */
package events

import analytics2.CategoryValue
import analytics2.ScreenEvent
import screen.ImageEditorScreen

/** The clicks in the photo editor's brush, adjustment and filter tools. */
object EditorEvents {
    object Brush {
        class OptionClick {
            /**
             * Because this is a companion, it is reached through the class name, for example
             * EditorEvents.Brush.OptionClick.thickness().
             */
            companion object : ScreenEvent(ImageEditorScreen, CategoryValue("brush")) {
                fun thickness() = createEvent("thickness")
                fun hardness() = createEvent("hardness")
                fun color() = createEvent("color")
            }
        }
    }

    object Adjustment {
        class OptionClick {
            /**
             * Eight adjustment options, one event name each; a new option needs its own function
             * here.
             */
            companion object : ScreenEvent(ImageEditorScreen, CategoryValue("adjustment")) {
                fun brightness() = createEvent("brightness")
                fun blacks() = createEvent("blacks")
                fun contrast() = createEvent("contrast")
                fun exposure() = createEvent("exposure")
                fun saturation() = createEvent("saturation")
                fun shadows() = createEvent("shadows")
                fun whites() = createEvent("whites")
                fun highlights() = createEvent("highlights")
            }
        }
    }

    object Filter {
        class ItemClick {
            /**
             * folder and filter share the filter category and differ only by action name.
             */
            companion object : ScreenEvent(ImageEditorScreen, CategoryValue("filter")) {
                fun folder() = createEvent("folder")
                fun filter() = createEvent("filter")
            }
        }
    }
}

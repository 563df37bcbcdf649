/*
 * Declares analytics actions for the image trimming flow: the main trimming screen plus trace,
 * eraser, grab-cut, grab-cut adjust and shape screens. Four of these screens have a matching
 * dialog. Each action object passes TrimmingScreen.screen plus its own category. Repeated strings
 * such as back, next, cancel and delete are therefore told apart only by category. Every function
 * just calls createEvent with a fixed string.
 */
package app.screen

import analytics2.BaseEvent
import analytics2.NamedValue
import analytics2.ScreenEvent

@Suppress("UNUSED")
object TrimmingScreen : BaseEvent("trimming_image") {
    /**
     * This category shares the string "trimming_image" with the outer event. Its eraser, trace and
     * grabcut actions match the endings of the categories trimming_eraser, trimming_trace and
     * trimming_grabcut.
     */
    object ImageTrimmingScreen : NamedValue("trimming_image") {
        object ImageTrimmingActions : ScreenEvent(TrimmingScreen.screen, ImageTrimmingScreen.category) {
            fun backAction() = createEvent("back")
            fun skipAction() = createEvent("skip")
            fun eraserAction() = createEvent("eraser")
            fun traceAction() = createEvent("trace")
            fun grabcutAction() = createEvent("grabcut")
        }
    }

    object TraceScreen : NamedValue("trimming_trace") {
        object TraceActions : ScreenEvent(TrimmingScreen.screen, TraceScreen.category) {
            fun backAction() = createEvent("back")
            fun nextAction() = createEvent("next")
        }
    }

    /**
     * Each dialog's category is its screen's category with "_dialog" appended, for example
     * trimming_trace becomes trimming_trace_dialog. Every dialog logs only cancel and delete.
     */
    object TraceDialogScreen : NamedValue("trimming_trace_dialog") {
        object TraceDialogActions : ScreenEvent(TrimmingScreen.screen, TraceDialogScreen.category) {
            fun cancelAction() = createEvent("cancel")
            fun deleteAction() = createEvent("delete")
        }
    }

    object EraserScreen : NamedValue("trimming_eraser") {
        object EraserScreenActions : ScreenEvent(TrimmingScreen.screen, EraserScreen.category) {
            fun backAction() = createEvent("back")
            fun nextAction() = createEvent("next")
        }
    }

    object EraserDialogScreen : NamedValue("trimming_eraser_dialog") {
        object EraserDialogActions : ScreenEvent(TrimmingScreen.screen, EraserDialogScreen.category) {
            fun cancelAction() = createEvent("cancel")
            fun deleteAction() = createEvent("delete")
        }
    }

    object GrabCutScreen : NamedValue("trimming_grabcut") {
        object GrabCutActions : ScreenEvent(TrimmingScreen.screen, GrabCutScreen.category) {
            fun backAction() = createEvent("back")
            fun nextAction() = createEvent("next")
        }
    }

    object GrabCutDialogScreen : NamedValue("trimming_grabcut_dialog") {
        object GrabCutDialogActions : ScreenEvent(TrimmingScreen.screen, GrabCutDialogScreen.category) {
            fun cancelAction() = createEvent("cancel")
            fun deleteAction() = createEvent("delete")
        }
    }

    object GrabCutAdjustScreen : NamedValue("trimming_grabcut_adjust") {
        object GrabCutAdjustActions : ScreenEvent(TrimmingScreen.screen, GrabCutAdjustScreen.category) {
            fun backAction() = createEvent("back")
            fun nextAction() = createEvent("next")
            /**
             * Adds auto_crop, eraser and restore to back and next. This "eraser" is logged under
             * the trimming_grabcut_adjust category, so it stays separate from the main screen's
             * eraser action.
             */
            fun autoCropAction() = createEvent("auto_crop")
            fun eraserAction() = createEvent("eraser")
            fun restoreAction() = createEvent("restore")
        }
    }

    object GrabCutAdjustDialogScreen : NamedValue("trimming_grabcut_adjust_dialog") {
        object GrabCutAdjustDialogActions : ScreenEvent(TrimmingScreen.screen, GrabCutAdjustDialogScreen.category) {
            fun cancelAction() = createEvent("cancel")
            fun deleteAction() = createEvent("delete")
        }
    }

    /**
     * Logs ten shape choices plus back and next, all under the "trimming_shape" category.
     */
    object ShapeScreen : NamedValue("trimming_shape") {
        object ShapeActions : ScreenEvent(TrimmingScreen.screen, ShapeScreen.category) {
            fun backAction() = createEvent("back")
            fun nextAction() = createEvent("next")
            fun squareAction() = createEvent("square")
            fun circleAction() = createEvent("circle")
            fun heartAction() = createEvent("heart")
            fun rectangleAction() = createEvent("rectangle")
            /**
             * Numbered variants such as circle2 and heart2 log their own strings, so each variant
             * is counted as a separate action from its base shape.
             */
            fun circle2Action() = createEvent("circle2")
            fun heart2Action() = createEvent("heart2")
            fun starAction() = createEvent("star")
            fun jaggyAction() = createEvent("jaggy")
            fun rectangle2Action() = createEvent("rectangle2")
            fun square2Action() = createEvent("square2")
        }
    }
}

/*
 * Models which part of the editor has focus as a closed set of states, so a when over EditorFocus
 * can be exhaustive. Most states are singleton objects, and TargetFocus, EditTextTool,
 * EditTextValue, AllImagesFocus, ImageFocus and RootFocus carry the data their state needs. Tool
 * and Panel are two ordered step sequences. Tool.getNext moves through the frame tools and ends in
 * a fresh RootFocus, and Panel.getActionType moves through the panels until it returns null.
 */
package app.editor

import android.content.Context
import android.net.Uri
import com.linecorp.caldanor.editor.element.project.EditableElement
import com.linecorp.caldanor.editor.element.project.TextStyleElement
import app.editor2.EditorAction
import app.editor2.FrameEditAction
import app.strings.EditorStrings

sealed class EditorFocus {

    object Idle : EditorFocus(), EditorFocusable

    /**
     * A plain class rather than a data class, so two TargetFocus values are equal only when they
     * are the same instance, even if they wrap the same target.
     */
    class TargetFocus(val target: EditableElement) : EditorFocus(), EditorFocusable

    object FrameFocus : EditorFocus(), EditorFocusable, Selectable

    object LayerFocus : EditorFocus(), EditorFocusable, Selectable

    object ThumbnailFocus : EditorFocus(), EditorFocusable

    object ToolbarFocus : EditorFocus()

    object OverlayFocus : EditorFocus()

    /**
     * Starts in TextEditMode.EditFont unless told otherwise, and as a data class it can be copied
     * with another editTextState while keeping the same element.
     */
    data class EditTextTool(
        val textRepresentable: TextStyleElement,
        val editTextState: TextEditMode = TextEditMode.EditFont,
    ) : EditorFocus(), EditorFocusable

    /**
     * existingTextRepresentable is nullable, so this state can be built from an initial string
     * alone.
     */
    data class EditTextValue(
        val initialValue: String,
        val existingTextRepresentable: TextStyleElement?,
    ) : EditorFocus(), TextEditable

    data class AllImagesFocus(val imageUris: List<Uri>) : EditorFocus(), MediaFocus

    /**
     * The enablement checks are lambdas that are read when invoked, so they report the state at
     * that moment rather than at construction. Data-class equality compares these lambdas by
     * reference.
     */
    data class ImageFocus(
        val imageUri: Uri,
        val frameIndex: Int,
        val deleteEnabledProvider: () -> Boolean,
        val selectAllEnabledProvider: () -> Boolean,
        val swapEnabledProvider: () -> Boolean,
    ) : EditorFocus(), MediaFocus

    // Frame tools visited one after another; NoneTool ends the sequence and leads back to Root.
    sealed class Tool : EditorFocus() {
        object NoneTool : Tool()

        object ChangeDurationTool : Tool()

        object ReorderFrameTool : Tool()

        object AdjustImageTool : Tool()

        object AddImageTool : Tool()

        /**
         * Returns true for every tool except NoneTool.
         */
        fun isActive(): Boolean =
            when (this) {
                NoneTool -> false
                else -> true
            }

        /**
         * Each working tool maps to its FrameEditAction, and NoneTool maps to null because it
         * stands for no tool.
         */
        fun getActionType(): FrameEditAction? =
            when (this) {
                ChangeDurationTool -> FrameEditAction.CHANGE_DURATION
                ReorderFrameTool -> FrameEditAction.REORDER_FRAME
                AdjustImageTool -> FrameEditAction.ADJUST_IMAGE
                AddImageTool -> FrameEditAction.ADD_IMAGE
                NoneTool -> null
            }

        /**
         * For example, AddImageTool gives NoneTool, and NoneTool gives RootFocus() with
         * retainTargetView false. A new RootFocus is built on each call but is equal to any other
         * default one.
         */
        fun getNext(): EditorFocus =
            when (this) {
                ChangeDurationTool -> ReorderFrameTool
                ReorderFrameTool -> AdjustImageTool
                AdjustImageTool -> AddImageTool
                AddImageTool -> NoneTool
                NoneTool -> RootFocus()
            }

        /**
         * The step position ("1/4" to "4/4") is passed as a format argument to each step's string,
         * so these literals must change if steps are added or reordered. NoneTool has no label.
         */
        fun getLabel(context: Context): String? =
            when (this) {
                ChangeDurationTool -> context.getString(EditorStrings.changeDurationStep, "1/4")
                ReorderFrameTool -> context.getString(EditorStrings.reorderFrameStep, "2/4")
                AdjustImageTool -> context.getString(EditorStrings.adjustImageStep, "3/4")
                AddImageTool -> context.getString(EditorStrings.addImageStep, "4/4")
                NoneTool -> null
            }
    }

    object ShareFocus : EditorFocus(), EditorFocusable

    object EmptyFocus : EditorFocus()

    object CancelFocus : EditorFocus()

    /**
     * As a data class, two RootFocus values are equal when their retainTargetView flags match.
     */
    data class RootFocus(val retainTargetView: Boolean = false) : EditorFocus()

    object ConfirmFocus : EditorFocus(), EditorFocusable

    // Editor panels visited one after another; NonePanel ends the sequence.
    sealed class Panel : EditorFocus() {
        object NonePanel : Panel()

        object ScrollToolbarPanel : Panel()

        object AdjustImagePanel : Panel()

        object UndoRedoPanel : Panel()

        object ReorderLayerPanel : Panel()

        object NextPanel : Panel()

        /**
         * Returns the EditorAction of each panel and null for NonePanel, so a non-null result
         * marks a panel with an action.
         */
        fun isActive(): EditorAction? =
            when (this) {
                ScrollToolbarPanel -> EditorAction.SCROLL_TOOLBAR
                AdjustImagePanel -> EditorAction.ADJUST_IMAGE
                UndoRedoPanel -> EditorAction.UNDO_REDO
                ReorderLayerPanel -> EditorAction.REORDER_LAYER
                NextPanel -> EditorAction.NEXT
                NonePanel -> null
            }

        /**
         * Returns the following panel: ScrollToolbar, AdjustImage, UndoRedo, ReorderLayer, Next,
         * then NonePanel, and finally null after NonePanel.
         */
        fun getActionType(): EditorFocus? =
            when (this) {
                ScrollToolbarPanel -> AdjustImagePanel
                AdjustImagePanel -> UndoRedoPanel
                UndoRedoPanel -> ReorderLayerPanel
                ReorderLayerPanel -> NextPanel
                NextPanel -> NonePanel
                NonePanel -> null
            }
    }
}

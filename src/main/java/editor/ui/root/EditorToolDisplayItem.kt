/*
 * Pairs an EditorTool with the icon and label resources shown for it.
 */
package editor.ui.root

import app.editor.EditorTool

data class EditorToolDisplayItem(
    val iconResId: Int,
    val textResId: Int,
    val tool: EditorTool,
)

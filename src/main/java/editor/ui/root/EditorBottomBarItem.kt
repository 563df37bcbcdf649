/*
 * Holds two integer resource IDs and a no-argument callback for one bottom-bar entry.
 */
package editor.ui.root

/**
 * Equality also compares the action lambda, usually by reference.
 */
internal data class EditorBottomBarItem(
    val iconResId: Int,
    val textResId: Int,
    val action: () -> Unit
)

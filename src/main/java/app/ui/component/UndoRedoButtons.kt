package app.ui.component

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import resources.R

/**
 * The undo and redo buttons of the trimming screens' app bars; a button is dimmed and inert while
 * its step is not available.
 */
@Composable
fun UndoRedoButtons(
    canUndo: Boolean,
    canRedo: Boolean,
    onUndo: () -> Unit,
    onRedo: () -> Unit,
) {
    IconButton(onClick = onUndo, enabled = canUndo) {
        Icon(painterResource(R.drawable.editor_undo), contentDescription = null, tint = if (canUndo) Color.White else Color.Gray)
    }
    IconButton(onClick = onRedo, enabled = canRedo) {
        Icon(painterResource(R.drawable.editor_redo), contentDescription = null, tint = if (canRedo) Color.White else Color.Gray)
    }
}

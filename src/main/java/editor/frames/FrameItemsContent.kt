/*
 * Renders one frame item in the list. It reads the URI at the index, marks the item selected when
 * the index is in selectedIndices, and adds a tap handler. The item's modifier and indicator flag
 * go to imageFrameItemWrapper.
 */
package editor.frames

import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.pointerInput
import app.editor.EditorFocus
import androidx.compose.ui.zIndex

class FrameItemsContent(
    val imageList: List<Uri>,
    val focus: EditorFocus,
    val hapticFeedback: HapticFeedback,
    val selectedIndices: MutableState<List<Int>>,
    val dragOffset: MutableFloatState,
    val dragging: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val uri =
            imageList[index]
        val isSelected = index in selectedIndices.value
        val bottomEndIndicator = index == 0 && focus is EditorFocus.Tool.ReorderFrameTool
        val itemModifier = Modifier.then(
            if (isSelected) {
                // zIndex 1 draws the translated item above its neighbours.
                Modifier.zIndex(1f).graphicsLayer(
                    remember {
                        GraphicsLayerBlock(
                            dragOffset,
                            dragging
                        )
                    }
                )
            } else {
                Modifier
            }
        )
        // Rebuilt when hapticFeedback or index changes; pointerInput restarts tap detection when
        // uri or the handler changes.
        val tapHandler = remember(hapticFeedback, index) {
            FrameTapPointerHandler(
                index = index,
                hapticFeedback = hapticFeedback,
                dragging = dragging,
                selectedIndices = selectedIndices
            )
        }
        imageFrameItemWrapper(
            uri,
            isSelected,
            itemModifier.pointerInput(uri, tapHandler),
            bottomEndIndicator,
        )
    }
}

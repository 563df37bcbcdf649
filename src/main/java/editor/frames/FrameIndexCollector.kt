package editor.frames

import android.net.Uri
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.editor.EditorState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts to scroll position changes in the frame list.
 *
 * For each emitted index and offset pair it stores the scroll position and, while
 * [flagState] is set, notifies [PlaybackObserver.onItemChanged] with the nearest item
 * index, its image URI and the computed position.
 */
internal class FrameIndexCollector(
    val editorState: EditorState,
    val frameWidth: Float,
    val observer: PlaybackObserver?,
    val imageList: State<SnapshotStateList<Uri>>,
    val positionState: MutableFloatState,
    val flagState: MutableState<Boolean>,
    val scaleState: State<Float>
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val index = value.first
        val offset = value.second
        val listSize = imageList.getImageListWrapper().size
        // With no images, the emission is dropped entirely and positionState keeps its previous
        // value.
        if (listSize == 0) {
            return
        }
        // Clamped for the lookup only. For example, index 7 with 5 images gives 4.
        val nearestIndex = index.coerceIn(0, listSize - 1)
        val currentPosition = editorState.position
        // The raw, unclamped index is stored. For example, index 3, width 50 and offset 20 give
        // 170.
        positionState.setFloatWrapper(index * frameWidth + offset)
        // The position is always stored, but the observer hears of it only while flagState is set.
        if (!flagState.getFlagStateWrapper()) {
            return
        }
        val position = computeDurationWrapper(getFloatWrapper(positionState), getScaledFloatWrapper(scaleState), currentPosition)
        observer?.onItemChanged(
            item = nearestIndex,
            key = imageList.getImageListWrapper()[nearestIndex],
            position = position,
        )
    }

}

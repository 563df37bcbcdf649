/*
 * Keeps an undo/redo log of brush strokes in which Marker entries split the log into segments, and
 * only the strokes after the last Marker count as the visible drawing. Each mutating call edits
 * the two lists and then calls refreshState, so the Compose-observed flags follow the lists. undo,
 * redo and currentPaths return that visible segment for the caller to redraw.
 */
package app.editor.brush

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import brush.model.Brush
import brush.model.BrushPath
import brush.touch.BrushDataProvider
import com.linecorp.caldanor.brush.core.model.BrushSetting
import com.linecorp.caldanor.model.StickerType
import drawtool.BrushRepository

class BrushHistoryViewModel(
    private val brushRepository: BrushRepository, // 브러시 정보 가져오기
) : ViewModel() {

    /**
     * Entries in drawing order, with Marker entries separating segments.
     */
    private val currentHistory = mutableListOf<BrushHistoryEntry>() // 최근 기록
    /**
     * Entries taken off by undo, with the last one redone first; a new stroke or separator empties
     * it.
     */
    private val redoHistory = mutableListOf<BrushHistoryEntry>() // 되돌리기 기록
    val brushDataProvider: BrushDataProvider = brushRepository

    var canUndo by mutableStateOf(false)
        private set

    var canRedo by mutableStateOf(false)
        private set

    var hasNonEraserStroke by mutableStateOf(false)
        private set


    // *** 브러시 정보 ***

    // 차례대로 확인하면서 eraseStroke가 아니면 true
    private fun checkNonErase() {
        // Looks only at the trailing run of Add entries, which is the visible segment; for example
        // [pen, Marker, eraser] would scan just the eraser and give false.
        hasNonEraserStroke = currentHistory.reversed()
            .takeWhile { it is BrushHistoryEntry.Add }
            .map { (it as BrushHistoryEntry.Add) }
            .any { it.brushPath.setting !is BrushSetting.Eraser }
    }

    // 최신 값으로 초기화 후 전부 확인
    private fun refreshState() {
        canUndo = currentHistory.isNotEmpty()
        canRedo = redoHistory.isNotEmpty()
        checkNonErase()
    }

    fun addSeparator(): List<BrushPath> {
        // Skips an empty history and a second Marker in a row, so a segment is never empty; an
        // empty list is returned in every case.
        if (currentHistory.isEmpty()) return emptyList()
        if (currentHistory.last() is BrushHistoryEntry.Marker) return emptyList()

        currentHistory += BrushHistoryEntry.Marker
        redoHistory.clear()
        refreshState()
        return emptyList()
    }

    //  **** 스트록 저장 ***

    fun undo(): List<BrushPath> {
        if (currentHistory.isEmpty()) return currentPaths

        // The removed entry may be a Marker; for example, undo on [pen, Marker] drops the Marker,
        // and currentPaths becomes [pen] again.
        redoHistory += currentHistory.removeAt(currentHistory.lastIndex)
        refreshState()
        return currentPaths
    }

    fun redo(): List<BrushPath> {
        if (redoHistory.isEmpty()) return currentPaths

        currentHistory += redoHistory.removeAt(redoHistory.lastIndex)
        refreshState()
        return currentPaths
    }

    fun addStroke(brushPath: BrushPath) {
        // An eraser stroke is kept only once the visible segment holds a non-eraser stroke;
        // otherwise it is dropped, and both lists stay as they were.
        if (hasNonEraserStroke || brushPath.setting !is BrushSetting.Eraser) {
            currentHistory += BrushHistoryEntry.Add(brushPath)
            redoHistory.clear()
            refreshState()
        }
    }

    fun clearHistory() {
        currentHistory.clear()
        redoHistory.clear()
        refreshState()
    }

    val currentPaths: List<BrushPath> get() {
        if (currentHistory.isEmpty()) return emptyList()

        // Walks back from the end until the last Marker, then reverses to restore drawing order.
        val brushPaths = currentHistory
            .asReversed()
            .takeWhile { it !is BrushHistoryEntry.Marker }
            .map { (it as BrushHistoryEntry.Add).brushPath }

        return brushPaths.reversed()
    }

    fun getBrushItemFor(stickerType: StickerType): Brush {
        // STATIC passes true and ANIMATION passes false to the repository; getBrushMapFor uses the
        // same mapping.
        return when (stickerType) {
            StickerType.STATIC -> brushRepository.getBrushItem(true)
            StickerType.ANIMATION -> brushRepository.getBrushItem(false)
        }
    }

    fun getBrushMapFor(stickerType: StickerType): Map<String, Brush> {
        return when (stickerType) {
            StickerType.STATIC -> brushRepository.getBrushMap(true)
            StickerType.ANIMATION -> brushRepository.getBrushMap(false)
        }
    }
}

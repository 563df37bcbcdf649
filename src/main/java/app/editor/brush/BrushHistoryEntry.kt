package app.editor.brush

import brush.model.BrushPath

/**
 * A Marker closes a segment; only Add entries after the last Marker are drawn.
 */
internal sealed interface BrushHistoryEntry {
    object Marker : BrushHistoryEntry // 작업 구분선을 명확히 저장하기 위해서
    data class Add(val brushPath: BrushPath) : BrushHistoryEntry // 스트록을 저장하기 위해서
}

package app.editor

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.imagesource.LayerThumbnail

/**
 * Layer 패널 UI 상태.
 *
 * @param layerItemListProvider 레이어 썸네일 목록에 대한 Compose 상태 리스트를 반환하는 provider
 * @param onItemOrderChanged 재정렬 시 콜백 (from, to) 인덱스
 * @param onItemSelected 선택 시 콜백
 */
class LayerPanelState(
    private val layerItemListProvider: () -> SnapshotStateList<LayerThumbnail>,
    val onItemOrderChanged: (from: Int, to: Int) -> Unit,
    val onItemSelected: (key: String) -> Unit,
) {
    /**
     * Calls the provider on every access, so callers always see the list the provider currently
     * returns.
     */
    val layerItems: SnapshotStateList<LayerThumbnail>
        get() = layerItemListProvider()

    /** 선택된 레이어 항목 */
    var selectedItem by mutableStateOf<LayerThumbnail?>(null)

    /**
     * -1 when the list is empty.
     */
    val lastIndex: Int get() = layerItems.size - 1
    /**
     * -1 when nothing is selected or the selected item is no longer in the list.
     */
    val indexOfSelected: Int get() = layerItems.indexOf(selectedItem)
    val hasMultipleItems: Boolean get() = layerItems.size > 1
}

package app.lanvilio

import androidx.compose.runtime.mutableStateOf
import com.linecorp.caldanor.model.LanviLioUiModel

/**
 * 一個狀態持有者，
 * 專門負責管理「被選中準備刪除」的貼圖群組狀態。
 */
internal class SelectedLanviLioHolder {

    // Backing Field：是實際存放狀態的變數
    // private 關鍵字：表示這個變數只能在當前 class 內部被存取
    private val selectedItem = mutableStateOf<LanviLioUiModel?>(null)

    private fun setSelectedItem(item: LanviLioUiModel?) {
        // Backed by Compose state, so composables that read selectedLanviLio recompose when this
        // changes. Only one item is held: a new selection replaces the old one.
        selectedItem.value = item
    }

    // 對外提供一個取得當前狀態的 selectedLanviLio
    val selectedLanviLio: LanviLioUiModel?
        get() = selectedItem.value

    // 清除狀態 clearSelection()，將狀態重設為 null
    fun clearSelection() {
        setSelectedItem(null)
    }

    // 提供一個 selectForDeletion(itemToDelete)
    fun selectForDeletion(itemToDelete: LanviLioUiModel) {
        setSelectedItem(itemToDelete)
    }
}

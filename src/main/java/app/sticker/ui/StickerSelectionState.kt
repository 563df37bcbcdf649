/*
 * Holds a sticker list, the current selection and a ScaffoldState. The selection lives in Compose
 * state, so readers of selectedSticker or selectedIndex recompose after selectSticker.
 */
package app.sticker.ui

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import androidx.compose.material.ScaffoldState
import kotlinx.collections.immutable.ImmutableList

class StickerSelectionState(
        val lanviLio: LanviLio,
        val stickers: ImmutableList<StickerImage>,
        val scaffoldState: ScaffoldState,
        initialSelectedSticker: StickerImage?
) {
    var selectedSticker: StickerImage? by mutableStateOf(initialSelectedSticker)
        private set

    val selectedIndex: Int
        get() {
            val index = stickers.indexOf(selectedSticker)
            // A null or unlisted selection yields 0, even when stickers is empty and 0 is not a
            // valid index.
            return if (index >= 0) index else 0
        }

    fun selectSticker(stickerImage: StickerImage) {
        selectedSticker = stickerImage
    }
}

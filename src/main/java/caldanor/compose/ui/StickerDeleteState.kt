/*
 * Tracks which sticker, if any, is waiting to be deleted, backed by Compose state so readers of
 * meta recompose when it changes.
 */
package caldanor.compose.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.linecorp.caldanor.model.StickerMeta

internal class StickerDeleteState {

    private val metaState: MutableState<StickerMeta?> = mutableStateOf(null)

    /**
     * The setter is private, so only requestDelete and clearMeta change the value; null means no
     * delete is pending.
     */
    var meta: StickerMeta?
        private set(value) {
            metaState.value = value
        }
        get() = metaState.value

    fun clearMeta() {
        meta = null
    }

    /**
     * A second request replaces the earlier pending sticker rather than queueing it.
     */
    fun requestDelete(itemToDelete: StickerMeta) {
        meta = itemToDelete
    }
}

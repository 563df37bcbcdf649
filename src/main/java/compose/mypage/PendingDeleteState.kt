package compose.mypage

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Holds the id of the item pending deletion, or `null` if there is none.
 */
internal class PendingDeleteState {
    /**
     * Backed by Compose state, so readers recompose on change. Only one id is held, and marking
     * again replaces it.
     */
    private val itemToDeleteState: MutableState<Long?> = mutableStateOf(null)
    fun getItemToDelete(): Long? = itemToDeleteState.value

    fun markForDelete(itemToDeleteId: Long) {
        itemToDeleteState.value = itemToDeleteId
    }

    fun clearItemToDelete() {
        itemToDeleteState.value = null
    }
}

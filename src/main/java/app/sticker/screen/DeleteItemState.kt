/*
 * Keeps at most one item picked for deletion in Compose snapshot state. Composables that read
 * itemToDelete recompose when selectItemToDelete sets it or clearItemToDelete resets it.
 */
package app.sticker.screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.imageutil.WithLanguageName
import com.linecorp.caldanor.model.AuthorName

internal class DeleteItemState {
    /**
     * A null value means no item is selected.
     */
    private var itemToDeleteState: WithLanguageName<AuthorName>? by mutableStateOf(value = null)

    val itemToDelete get() = itemToDeleteState

    fun clearItemToDelete() {
        updateItemToDelete(null)
    }

    fun selectItemToDelete(
        itemToDelete: WithLanguageName<AuthorName>,
    ) {
        updateItemToDelete(itemToDelete)
    }

    private fun updateItemToDelete(
        item: WithLanguageName<AuthorName>?,
    ) {
        itemToDeleteState = item
    }
}

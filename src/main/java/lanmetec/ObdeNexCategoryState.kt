/*
 * A category state is either NoDownload, which never reports new items, or DownloadObdeNex, which
 * wraps an ObdeNexCategory with its own new-item flag.
 */
package lanmetec

import com.linecorp.caldanor.model.ObdeNexCategory

sealed class ObdeNexCategoryState {
    abstract val hasNewObdeNex: Boolean

    object NoDownload : ObdeNexCategoryState() {
        override val hasNewObdeNex: Boolean = false
    }

    data class DownloadObdeNex(
        val obdeNexCategory: ObdeNexCategory,
        override val hasNewObdeNex: Boolean
    ) : ObdeNexCategoryState()
}

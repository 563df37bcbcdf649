/*
 * Pairs one font with its current download state for a list item.
 */
package fontdownload

import com.linecorp.caldanor.model.Font

data class DownloadFontItemUiState(
    val font: Font,
    val downloadState: DownloadState
)

/*
 * Describes the screen states for managing downloaded fonts. Loading is a marker. Success holds
 * the font list, a deleting flag and the user's selection. Error wraps the thrown cause. Success
 * can also turn the selection's total size into a megabyte label.
 */
package com.linecorp.caldanor.model.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import app.imageutil.byte
import app.imageutil.toMb
import app.imageutil.roundTo
import com.linecorp.caldanor.model.Font
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf

sealed interface FontDownloadManagementUiState {
    object Loading : FontDownloadManagementUiState

    data class Success(
        val fontList: PersistentList<Font> = persistentListOf(),
        val isDeleting: Boolean = false,
        val selectedFontList: SnapshotStateList<Font> = mutableStateListOf()
    ) : FontDownloadManagementUiState {
        /**
         * Adds up the size of each selected font, passes the total through the byte and toMb
         * helpers, rounds it to two places and appends MB. An empty selection sums to zero.
         */
        fun getSelectedItemFileSize(): String {
            // 전체 바이트
            val totalSize = selectedFontList.sumOf { it.size }
            // MB 계산
            val totalMegaBytes = totalSize.byte().toMb()

            return "${totalMegaBytes.roundTo(2)}MB"
        }
    }

    data class Error(val throwable: Throwable) : FontDownloadManagementUiState
}

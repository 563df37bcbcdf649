/*
 * Models the ObdeNex download management screen as Loading, Error or Success. Success carries the
 * item list, a deleting flag and a Compose snapshot list of selected items, from which the total
 * selected size is formatted.
 */
package com.linecorp.caldanor.model.viewmodel

import android.annotation.SuppressLint
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.linecorp.caldanor.model.ObdeNex
import app.imageutil.byte
import app.imageutil.roundTo
import app.imageutil.toMb
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

sealed interface ObdeNexDownloadManagementUiState {

    object Loading : ObdeNexDownloadManagementUiState

    data class Success(
        val obdeNexList: ImmutableList<ObdeNex> = persistentListOf(),
        val isDeleting: Boolean = false,
        val selectedObdeNexList: SnapshotStateList<ObdeNex> = mutableStateListOf()
    ) :
        ObdeNexDownloadManagementUiState {

        @SuppressLint("DefaultLocale")
        fun getSelectedItemFileSize(): String {
            // Recomputed on every call, so it follows the mutable selection. An empty selection
            // sums to zero.
            return "${selectedObdeNexList.sumOf { it.size }.byte().toMb().roundTo(2)}MB"
        }
    }

    object Error : ObdeNexDownloadManagementUiState
}

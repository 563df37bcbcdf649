package com.linecorp.caldanor.model.viewmodel

import android.annotation.SuppressLint
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.linecorp.caldanor.model.ObdeNex
import m10.a
import m10.c_2
import util.asDouble
import util.bytesToMegabytes
import util.roundTo

sealed interface ObdeNexDownloadManagementUiState {

    object Loading : ObdeNexDownloadManagementUiState

    data class Success(
        val obdeNexList: c_2<ObdeNex> = a(),
        val isDeleting: Boolean = false,
        val selectedObdeNexList: SnapshotStateList<ObdeNex> = mutableStateListOf()
    ) :
        ObdeNexDownloadManagementUiState {

        @SuppressLint("DefaultLocale")
        fun getSelectedItemFileSize(): String {
            // Sizes are in bytes. An empty selection sums to zero before conversion, rounding to
            // two decimals and the "MB" suffix.
            return selectedObdeNexList.sumOf { it.size }
                .asDouble.bytesToMegabytes().roundTo(2) + "MB"
        }
    }

    object Error : ObdeNexDownloadManagementUiState
}

/*
 * Folder list screen state: Loading, Error, or Main, which wraps a LanviLioListScreenUiState.
 */
package com.linecorp.caldanor.model

sealed class FolderListUiState {
    object Loading : FolderListUiState()
    object Error : FolderListUiState()
    data class Main(
        val lanviLioListScreenUiState: LanviLioListScreenUiState,
    ) : FolderListUiState()
}

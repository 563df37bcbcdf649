/*
 * Models the my page screen as Loading, Error, or Main, which carries the user status, sticker
 * package paging state, and refresh and deletion flags.
 */
package com.linecorp.caldanor.model

sealed class MyPageUiState {
    object Loading : MyPageUiState()
    data class Main(
        val userStatus: UserStatus = UserStatus.NotLogin,
        val stickerPackagePagingState: PagingState<StickerPackageViewData> = PagingState.NotLoading(),
        val isRefreshing: Boolean = false,
        val isProcessingDeletion: Boolean = false,
    ) : MyPageUiState()

    object Error : MyPageUiState()
}

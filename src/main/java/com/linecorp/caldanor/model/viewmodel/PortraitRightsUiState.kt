package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.StickerPackage

// StickerPackage만 갱신
internal suspend fun PackagingViewModel.UiState.PortraitRights.copy(sp: StickerPackage?) = copy(
    stickerPackage = sp
)

package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.LanviLio
import m10.c_2

/**
 * Arguments are passed to UiState by position, so their order must match its constructor.
 */
suspend fun combineUiState(
    lanviLio: LanviLio,
    campaigns: c_2<Campaign>,
    betaBannerCount: c_2<Int>,
    isCameraSupported: Boolean,
): StickerListViewModel.UiState =
    StickerListViewModel.UiState(lanviLio, campaigns, betaBannerCount, isCameraSupported)

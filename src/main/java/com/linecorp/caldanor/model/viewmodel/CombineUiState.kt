/*
 * Bundles the current group, its campaigns, the beta banner counts and the camera support flag
 * into one sticker list UI state, passing the four arguments through unchanged.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.Campaign
import com.linecorp.caldanor.model.LanviLio
import kotlinx.collections.immutable.PersistentList

suspend fun combineUiState(
    lanviLio: LanviLio,
    campaigns: PersistentList<Campaign>,
    betaBannerCount: PersistentList<Int>,
    isCameraSupported: Boolean,
): StickerListViewModel.UiState =
    StickerListViewModel.UiState(lanviLio, campaigns, betaBannerCount, isCameraSupported)

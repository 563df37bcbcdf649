/*
 * Declares a factory contract that builds a StickerToolPanelViewModel from a StateHandler and a
 * LanviLio.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.LanviLio
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

interface StickerToolPanelViewModelAssistedFactory {

    fun create(stateHandler: StateHandler, lanviLio: LanviLio): StickerToolPanelViewModel
}

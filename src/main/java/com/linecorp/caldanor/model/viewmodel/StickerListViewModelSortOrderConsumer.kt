package com.linecorp.caldanor.model.viewmodel

import app.eventbus.StickerEvent
import com.linecorp.caldanor.model.LanviLio
import functional.ThrowingConsumer

/**
 * Forwards every updated group to the app event bus as a LanviLioUpdated event.
 */
class StickerListViewModelSortOrderConsumer(
    private val model: StickerListViewModel,
) : ThrowingConsumer<LanviLio> {

    override fun accept(updatedLanviLio: LanviLio) {
        model.appEventBus.send(StickerEvent.LanviLioUpdated(updatedLanviLio))
    }
}

package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.LanviLio
import functional.n_2

class LanviLioCreatedMapper<T, R>(
    private val isCreated: Boolean?
) : n_2<LanviLio, Pair<Boolean?, LanviLio>> {
    /**
     * Pairs the possibly null constructor flag with the updated group as given.
     */
    override fun apply(updatedLanviLio: LanviLio): Pair<Boolean?, LanviLio> =
        isCreated to updatedLanviLio
}

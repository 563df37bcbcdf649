/*
 * Pairs each updated group with the creation flag fixed at construction, so later steps receive
 * the flag, which may be null, beside the group.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.LanviLio
import io.reactivex.rxjava3.functions.Function

class LanviLioCreatedMapper<T, R>(
    private val isCreated: Boolean?
) : Function<LanviLio, Pair<Boolean?, LanviLio>> {
    override fun apply(updatedLanviLio: LanviLio): Pair<Boolean?, LanviLio> =
        isCreated to updatedLanviLio
}

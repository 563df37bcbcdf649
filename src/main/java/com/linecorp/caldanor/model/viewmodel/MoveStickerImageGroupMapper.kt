/*
 * Reduces a pair of groups to its second element and drops the first.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.LanviLio
import functional.ThrowingFunction

object MoveStickerImageGroupMapper : ThrowingFunction<Pair<LanviLio, LanviLio>, LanviLio> {
    override fun apply(t: Pair<LanviLio, LanviLio>): LanviLio {
        return t.second
    }
}

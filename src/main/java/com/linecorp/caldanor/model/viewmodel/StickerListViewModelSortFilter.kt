/*
 * Accepts every group unconditionally, so filtering with it keeps all items.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.LanviLio
import functional.ThrowingFunction

object StickerListViewModelSortFilter : ThrowingFunction<LanviLio, Boolean> {
    override fun apply(lanviLio: LanviLio): Boolean =
        true
}

/*
 * Filters a stream of groups: a group passes only when its sticker type matches and, if an
 * excluded id is set, its id differs from that id.
 */
package com.linecorp.caldanor.model.viewmodel

import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType
import io.reactivex.rxjava3.functions.Predicate

class ExcludedGroupTypePredicate<T>(
    private val excludedGroupId: Long?,
    private val stickerType: StickerType
) : Predicate<LanviLio> {
    override fun test(lanviLio: LanviLio): Boolean =
        (if (excludedGroupId != null) {
            lanviLio.id != excludedGroupId
        } else true) && lanviLio.stickerType == stickerType
}

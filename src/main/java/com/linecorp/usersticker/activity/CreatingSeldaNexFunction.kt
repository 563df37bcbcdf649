/*
 * Forwards a chosen StickerType to MainPageActivity.onStickerTypeSelectedOf, along with the
 * activity held since construction.
 */
package com.linecorp.usersticker.activity

import com.linecorp.usersticker.model.StickerType

class CreatingSeldaNexFunction(private val activity: MainPageActivity) : (StickerType) -> Unit {
    override fun invoke(stickerType: StickerType) {
        MainPageActivity.onStickerTypeSelectedOf(activity, stickerType)
    }
}

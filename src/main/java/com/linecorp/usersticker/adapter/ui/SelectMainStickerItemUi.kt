/*
 * Builds one cell of the main-image sticker grid: a FrameLayout holding a single square ImageView,
 * sized by mainStickerImageSize in both width and height and found later by its mainStickerImage
 * id.
 */
package com.linecorp.usersticker.adapter.ui

import android.view.ViewGroup
import com.linecorp.usersticker.listres.DimenRes
import com.linecorp.usersticker.listres.ListIdRes
import h.c.a.AnkoComponent
import h.c.a.AnkoContext
import h.c.a.dimen
import h.c.a.frameLayout
import h.c.a.imageView

/**
 * メイン画像登録画面のsticker grid listのui
 */
internal class SelectMainStickerItemUi : AnkoComponent<ViewGroup> {
    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
        frameLayout {
            imageView {
                id = ListIdRes.mainStickerImage
            }.lparams(dimen(DimenRes.mainStickerImageSize), dimen(DimenRes.mainStickerImageSize))
        }
    }
}

/*
 * Provides the page view for one sticker image in the custom sticker detail screen's recycler
 * adapter, built as a RelativeLayout subclass. Its companion supplies what BoundAnkoAdapter uses.
 * instantiate creates the bare view, and layoutView fills it with a ConstraintLayout holding a
 * coloured available-area box and an image view, storing both in the lateinit fields. binder then
 * loads a StickerImage's imageUrl into the image view, so layoutView must already have run on that
 * same instance.
 */
package com.linecorp.usersticker.adapter.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import c.e.a.constraints
import com.linecorp.usersticker.adapter.BoundAnkoAdapter
import com.linecorp.usersticker.model.StickerImage
import com.linecorp.usersticker.network.ImageLoader
import com.linecorp.usersticker.stickerres.ColorIds
import com.linecorp.usersticker.stickerres.StickerGroupIds
import h.c.a._RelativeLayout
import h.c.a.backgroundColor
import h.c.a.imageView
import h.c.a.matchParent
import h.c.a.o0.a.constraintLayout
import h.c.a.o0.a.matchConstraint
import h.c.a.view

/**
 * カスタムステッカー詳細画面のステッカー画像一覧ページを表示するrecycler adapterのuiです。
 */
@SuppressLint("ViewConstructor")
internal class SingleStickerDetailImageUi(context: Context) : _RelativeLayout(context) {
    /**
     * Both fields are assigned only inside layoutView; reading either before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var availableAreaView: View
    lateinit var imgView: ImageView

    companion object : BoundAnkoAdapter.ViewHolderBuilder<StickerImage, SingleStickerDetailImageUi> {
        override fun binder(): BoundAnkoAdapter.Binder<StickerImage, SingleStickerDetailImageUi> =
            BoundAnkoAdapter.Binder { stickerImage ->
                ImageLoader.get(context).load(stickerImage.imageUrl).into(imgView)
            }

        override val layoutView: SingleStickerDetailImageUi.() -> Unit = {
            constraintLayout {
                availableAreaView = view {
                    id = StickerGroupIds.availableArea

                    backgroundColor = ContextCompat.getColor(context, ColorIds.availableAreaBackground)
                }.lparams(matchConstraint, matchConstraint) {
                    // The height is derived from the constrained width at 350:300, so a box 700px
                    // wide is 600px tall.
                    dimensionRatio = "H, 350 : 300"
                }

                imgView = imageView {
                    id = StickerGroupIds.stickerImage

                    // The transparent background lets the available-area colour show through
                    // wherever the loaded image is clear.
                    backgroundColor = ContextCompat.getColor(context, android.R.color.transparent)
                }.lparams(matchConstraint, matchConstraint)

                constraints({
                    k(j(g(), availableAreaView), g())
                    k(j(g(), imgView), g())
                }, {
                    k(j(g(), availableAreaView.also { p(it, 0.5f) }), g())
                    k(j(g(), imgView), g())
                })
            }.lparams(matchParent, matchParent)
            lparams(matchParent, matchParent)
        }

        /**
         * This Context constructor is the view's only one, which is what the ViewConstructor lint
         * suppression on the class covers.
         */
        override fun instantiate(context: Context) = SingleStickerDetailImageUi(context)
    }
}

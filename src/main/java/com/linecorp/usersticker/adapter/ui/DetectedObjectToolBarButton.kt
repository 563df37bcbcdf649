/*
 * Builds a fixed-size toolbar button that shows a detected object's thumbnail, with a highlight
 * image over it when the object is selected. The companion implements
 * BoundAnkoAdapter.ViewHolderBuilder. Its instantiate creates the view, and its layoutView adds
 * both image views and assigns the lateinit fields. Its binder copies an AdapterItem's thumbnail
 * and selection flag into those fields, so layoutView must have run on a view before that view is
 * bound.
 */
package com.linecorp.usersticker.adapter.ui

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.linecorp.usersticker.adapter.BoundAnkoAdapter
import com.linecorp.usersticker.model.DetectedObject
import com.linecorp.usersticker.resources.Dimens
import com.linecorp.usersticker.resources.Drawables
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.imageBitmap
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent

/**
 * The private constructor means instances come only from the companion's instantiate.
 */
class DetectedObjectToolBarButton private constructor(context: Context) : _RelativeLayout(context) {
    lateinit var imageView: AppCompatImageView
    lateinit var selectionHighlightView: AppCompatImageView

    /**
     * isSelected is mutable so an existing item's selection can change; the binder turns it into
     * the highlight's visibility.
     */
    data class AdapterItem(val detectedObject: DetectedObject,
                           var isSelected: Boolean = false,
                           val clickAction: () -> Unit)

    companion object : BoundAnkoAdapter.ViewHolderBuilder<AdapterItem, DetectedObjectToolBarButton> {
        override fun instantiate(context: Context): DetectedObjectToolBarButton {
            return DetectedObjectToolBarButton(context)
        }

        override val layoutView: DetectedObjectToolBarButton.() -> Unit = {
            layoutParams = RelativeLayout.LayoutParams(dimen(Dimens.toolbarButtonWidth), dimen(Dimens.toolbarButtonHeight))
            imageView = ankoView({ AppCompatImageView(it) }, theme = 0) {
                scaleType = ImageView.ScaleType.FIT_CENTER
                backgroundResource = Drawables.frameBackground
                // Clips the thumbnail to the outline of the frame background drawable.
                clipToOutline = true
            }.lparams(width = matchParent, height = matchParent)
            selectionHighlightView = ankoView({ AppCompatImageView(it) }, theme = 0) {
                scaleType = ImageView.ScaleType.FIT_CENTER
                imageResource = Drawables.selectionHighlight
            }.lparams(width = matchParent, height = matchParent)
        }

        override fun binder(): BoundAnkoAdapter.Binder<AdapterItem, DetectedObjectToolBarButton> {
            return BoundAnkoAdapter.Binder<AdapterItem, DetectedObjectToolBarButton> { detectedObjectItem ->
                imageView.imageBitmap = detectedObjectItem.detectedObject.thumbnail
                // Both branches set the visibility, so a reused view never keeps an earlier item's
                // highlight.
                selectionHighlightView.visibility = if (detectedObjectItem.isSelected)
                    View.VISIBLE
                else
                    View.GONE
            }
        }
    }
}

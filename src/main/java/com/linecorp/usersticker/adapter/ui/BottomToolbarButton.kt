/*
 * Builds and binds one toolbar button, an image above a small label, as a view holder for
 * BoundAnkoAdapter. The companion creates the view through the private constructor. layoutView
 * then builds the two children and assigns imageView and textView, so binder must run after
 * layout. binder copies an Element into the views. The Element subclass picks the icon source: a
 * Bitmap, a drawable resource id, or an object handed to ImageLoader.
 */
package com.linecorp.usersticker.adapter.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.linecorp.usersticker.adapter.BoundAnkoAdapter
import com.linecorp.usersticker.network.ImageLoader
import com.linecorp.usersticker.text.LabelText
import com.linecorp.usersticker.theme.DefaultResources
import com.linecorp.usersticker.theme.Dimens
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.imageBitmap
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

/**
 * Toolbar button showing an icon above a short label.
 */
class BottomToolbarButton private constructor(context:Context) : _LinearLayout(context) {
    /**
     * Both views are assigned only in layoutView, and reading either one before layout throws
     * UninitializedPropertyAccessException.
     */
    lateinit var textView:TextView
    lateinit var imageView: AppCompatImageView

    companion object:BoundAnkoAdapter.ViewHolderBuilder<Element, BottomToolbarButton> {
        @SuppressLint("RestrictedApi")
        override fun binder(): BoundAnkoAdapter.Binder<Element, BottomToolbarButton>
                = BoundAnkoAdapter.Binder { element ->
                if (element.stringRes != null) {
                    // When stringRes is null, the label text is left as it was, so a reused view
                    // keeps its previous text.
                    textView.text = element.stringRes.resolve(context)
                }
                // These resets undo what an ObdeNexIcon bind changes (hidden label, FIT_CENTER,
                // full-height image), so each bind starts from the default look.
                textView.visibility = View.VISIBLE
                imageView.scaleType = ImageView.ScaleType.CENTER
                imageView.layoutParams = LinearLayout.LayoutParams(
                        dimen(Dimens.iconWidth),
                        dimen(Dimens.iconHeight)
                ).apply { gravity = Gravity.CENTER }
                val isBitmap = element is Element.BitmapIcon
                if (isBitmap) {
                    imageView.imageBitmap = (element as Element.BitmapIcon).icon
                } else if (element is Element.ResourceIcon) {
                    imageView.imageResource = (element as Element.ResourceIcon).iconRes
                } else if (element is Element.ObdeNexIcon) {
                    // This kind shows no label, and its image takes the button's full height at
                    // icon width.
                    textView.visibility = View.GONE
                    imageView.apply {
                        scaleType = ImageView.ScaleType.FIT_CENTER
                        layoutParams = LinearLayout.LayoutParams(
                                this@Binder.dimen(Dimens.iconWidth),
                                matchParent
                        )
                    }
                    ImageLoader.with(this).load((element as Element.ObdeNexIcon).obdeNexIcon).into(imageView)
                }
                // Selection wins over enable: isSelected true with enable false gives
                // colorSelected, and colorDisabled applies only to an unselected, disabled
                // element.
                val iconTint = ContextCompat.getColor(context, if (element.isSelected) {
                    DefaultResources.colorSelected
                } else if (!element.enable) {
                    DefaultResources.colorDisabled
                } else {
                    DefaultResources.colorEnabled
                })

                // The label color ignores enable, so a disabled, unselected element's label still
                // uses colorNormal.
                val textTint = ContextCompat.getColor(context, if (element.isSelected) {
                    DefaultResources.colorSelected
                } else {
                    DefaultResources.colorNormal
                })

                // Cleared first so a tint from an earlier ResourceIcon bind does not carry over.
                // Only ResourceIcon gets a new filter, and SRC_IN paints its opaque pixels in
                // iconTint.
                imageView.clearColorFilter()
                if (isBitmap) {
                    //Bitmap画像
                    textView.textColor = textTint
                } else if (element is Element.ResourceIcon) {
                    textView.textColor = textTint
                    imageView.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN)
                } else if (element is Element.ObdeNexIcon) {
                }
                // Runs the animation once and then drops it from the element, so a later bind of
                // the same element does not replay it.
                element.animation?.invoke(this)
                element.animation = null
            }
        /**
         * The only way to create the button, since its constructor is private.
         */
        override fun instantiate(context: Context): BottomToolbarButton
                = BottomToolbarButton(context)

        /**
         * Stacks the image, centered at iconWidth by iconHeight, above an 8sp label spanning the
         * width. The last lparams sets the button's own size to labelWidth by labelHeight, with a
         * top margin.
         */
        override val layoutView: BottomToolbarButton.() -> Unit
            get() = {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL

                imageView = ankoView({ AppCompatImageView(it) }, 0) {
                    scaleType = ImageView.ScaleType.CENTER
                }.lparams(dimen(Dimens.iconWidth),dimen(Dimens.iconHeight)) {
                    gravity = Gravity.CENTER
                }

                textView = textView {
                    textSize = 8f
                    gravity = Gravity.CENTER
                }.lparams(matchParent) {
                    gravity = Gravity.CENTER
                }
                lparams(dimen(Dimens.labelWidth), dimen(Dimens.labelHeight)) {
                    topMargin = dimen(Dimens.labelTopMargin)
                }
            }

    }

    /**
     * The private constructor limits subclasses to the nested kinds. isSelected, enable and
     * animation are var and are read on each bind.
     */
    abstract class Element private constructor(
            val stringRes:LabelText?,
            var isSelected:Boolean,
            var enable:Boolean = true,
            var animation:((BottomToolbarButton)->Unit)? = null,
            val clickAction: () -> Unit
    ) {

        /**
         * Every kind defaults to unselected, enabled and no animation. BitmapIcon and ResourceIcon
         * also default clickAction to a no-op.
         */
        class BitmapIcon(val icon:Bitmap,
                       stringRes:LabelText?,
                       isSelected:Boolean = false,
                       enable:Boolean = true,
                       animation: ((BottomToolbarButton) -> Unit)?=null,
                       clickAction:(()->Unit) = {}):Element(stringRes,isSelected,enable,animation, clickAction)

        class ResourceIcon(val iconRes:Int,
                           stringRes:LabelText?,
                           isSelected:Boolean = false,
                           enable:Boolean = true,
                           animation: ((BottomToolbarButton) -> Unit)?=null,
                           clickAction:(()->Unit) = {}):Element(stringRes,isSelected,enable,animation, clickAction)

        /**
         * A frame icon never has a label, and its clickAction has no default. obdeNexIcon is
         * passed unchanged to ImageLoader.load.
         */
        class ObdeNexIcon(val obdeNexIcon:Any,
                            val containsFacePosition:Boolean,
                            isSelected:Boolean = false,
                            enable:Boolean = true,
                            animation: ((BottomToolbarButton) -> Unit)?=null,
                            clickAction: () -> Unit):Element(null,isSelected,enable,animation, clickAction) {
        }

    }
}

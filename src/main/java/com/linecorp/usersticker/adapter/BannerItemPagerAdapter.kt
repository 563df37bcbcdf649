/*
 * Supplies banner pages to a looping pager, with one full-size ImageView per page. Each view is
 * added to the container when its page is created and removed when the page is destroyed. A click
 * on a view passes the banner at that page's position to the callback given to the constructor.
 */
package com.linecorp.usersticker.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.linecorp.usersticker.extension.loadImage
import com.linecorp.usersticker.extension.onClick
import h.c.a.p

class BannerItemPagerAdapter(val onBannerItemClickedAction: (BannerItem) -> Unit) :
    LoopingPagerAdapter<BannerItem>() {

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself as the key object, so an identity check
        // matches each view to its page.
        return view === obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(container.context)
            .apply {
                setPadding(
                    p.c(context, 16),
                    0,
                    p.c(context, 16),
                    0
                )
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.FIT_CENTER
                // The position is captured when the page is created, and the item is looked up
                // again at click time.
                onClick {
                    onBannerItemClickedAction(getItemAt(position))
                }
            }
            .also {
                container.addView(it)
            }

        // Built-in banners load from a resource id, while event banners already hold a decoded
        // bitmap.
        when (val item = getItemAt(position)) {
            is BannerItem.BuiltInBannerItem -> {
                imageView.loadImage(container.context, item.imageResId)
            }
            is BannerItem.LanEventBannerItem -> {
                imageView.setImageBitmap(item.imageBitmap)
            }
        }

        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // This cast holds because instantiateItem always returns an ImageView.
        container.removeView(obj as ImageView)
    }

}

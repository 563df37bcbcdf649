/*
 * Loads a main sticker image, optionally with a campaign frame, into two stacked image views that
 * the builder assigns. A single update call decides which view gets the sticker and whether the
 * frame shows, and it resets the small view when that view is not used.
 */
package com.linecorp.usersticker.ui.layout

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.RequestOptions
import com.linecorp.usersticker.R
import com.linecorp.usersticker.extension.loadUrl
import com.linecorp.usersticker.model.Campaign
import com.linecorp.usersticker.network.GlideApp
import org.jetbrains.anko.constraint.layout._ConstraintLayout

class MainStickerLayout(context: Context) : _ConstraintLayout(context) {
    lateinit var smallImageView: ImageView
    lateinit var largeImageView: ImageView

    fun update(mainStickerUrl: String?, participatingCampaign: Campaign?, shouldIgnoreCampaignFrame: Boolean = false) {
        // A frame is drawn only when it is not ignored, the sticker URL is non-empty and the
        // campaign's frame URL is non-empty; a null campaign counts as no frame.
        val targetBackgroundImageView: ImageView?
        val targetImageView: ImageView
        val frameImageUrl: String?

        if (shouldIgnoreCampaignFrame || mainStickerUrl.isNullOrEmpty() || participatingCampaign?.frameImageUrl.isNullOrEmpty()) {
            // does not have frame image
            frameImageUrl = null
            targetBackgroundImageView = null
            targetImageView = largeImageView
        } else {
            // has frame image
            frameImageUrl = participatingCampaign?.cachedFrameImagePath ?: participatingCampaign?.frameImageUrl
            // The sticker moves into smallImageView and the frame takes largeImageView; a cached
            // frame path is preferred over the URL.
            targetBackgroundImageView = largeImageView
            targetImageView = smallImageView
        }

        val manager = GlideApp.with(context)
        (if (mainStickerUrl.isNullOrEmpty()) {
            // A null or empty sticker URL loads the placeholder drawable instead.
            manager.load(R.drawable.ui_bg_placeholder)
        } else {
            manager.loadUrl(mainStickerUrl)
        })
                .apply(RequestOptions().g())
                .into(targetImageView)

        if (targetBackgroundImageView != null) {
            smallImageView.visibility = View.VISIBLE
            GlideApp.with(context).loadUrl(frameImageUrl!!)
                    .apply(RequestOptions().g())
                    .into(targetBackgroundImageView)
        } else {
            // Clearing the drawable keeps a sticker from an earlier framed call from lingering in
            // the hidden view.
            smallImageView.visibility = View.GONE
            smallImageView.setImageDrawable(null)
        }
    }
}

/*
 * Binds one submitted sticker package into a list row: a status label whose text and color come
 * from the package's status, a title built from its sticker meta list, and a group icon loaded
 * from the package image. The three views are looked up once, at construction, by ids from
 * FooterIds and are reused on every rebind.
 */
package com.linecorp.usersticker.adapter.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.usersticker.extension.loadUrl
import com.linecorp.usersticker.ids.FooterIds
import com.linecorp.usersticker.model.PackageStatus
import com.linecorp.usersticker.model.StickerMeta
import com.linecorp.usersticker.model.StickerPackage
import common.view.text.setTextColorValue
import common.view.text.setTextResource

internal open class SubmittedStickerPackageStatusViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    val statusTextView: TextView = itemView.findViewById(FooterIds.statusText)
    val titleTextView: TextView = itemView.findViewById(FooterIds.titleText)
    val groupIcon: ImageView = itemView.findViewById(FooterIds.groupIcon)

    fun bind(stickerPackage: StickerPackage) {
        // When getEnum returns null for the status, neither the text nor the color of the status
        // view is set here.
        PackageStatus.getEnum(stickerPackage.status)?.run {
            statusTextView.setTextResource(stringResId)
            statusTextView.setTextColorValue(
                ContextCompat.getColor(
                    itemView.context,
                    colorResId
                )
            )
        }

        titleTextView.text = StickerMeta.getDisplayStickerTitle(stickerPackage.stickerMetaList)

        // Falls back to an empty url when there is no usable image
        val type: String = stickerPackage.image?.let {
            // A url is kept only when hasImage is true and url is non-empty; otherwise null, which
            // the elvis below turns into an empty string, as it does for a null image.
            val thumbUrl: String? = if (it.hasImage && !TextUtils.isEmpty(it.url)) {
                it.url
            } else {
                null
            }

            thumbUrl
        } ?: ""

        groupIcon.loadUrl(itemView.context, type)
    }
}

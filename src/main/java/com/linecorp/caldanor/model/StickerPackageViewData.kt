/*
 * Flattens a StickerPackage into row values, with status string and colour resource ids that are
 * null when the status does not parse.
 */
package com.linecorp.caldanor.model

import android.text.TextUtils

class StickerPackageViewData(stickerPackage: StickerPackage) {

    val packageStatus = PackageStatus.getEnum(stickerPackage.status)
    val statusStringRes: Int? = packageStatus?.stringResId
    val statusTextColorRes: Int? = packageStatus?.colorResId

    /**
     * Falls back to an empty title when no display title is found.
     */
    val title: String = StickerMeta.getDisplayStickerTitle(stickerPackage.stickerMetaList) ?: ""

    /**
     * A URL is kept only when the image is flagged as present and the URL is non-empty, otherwise
     * it is null.
     */
    val imageUrl: String? =  stickerPackage.image?.let { stickerImage ->
        if (stickerImage.hasImage && !TextUtils.isEmpty(stickerImage.url)) {
            stickerImage.url
        } else {
            null
        }
    }
    val stickerPackageId: Long = stickerPackage.id
    val isRejected = packageStatus == PackageStatus.REJECTED
    /**
     * A null auto-release flag counts as false.
     */
    val isAutoRelease = stickerPackage.isAutoRelease?.value == true
    val stickerType = stickerPackage.stickerType
}

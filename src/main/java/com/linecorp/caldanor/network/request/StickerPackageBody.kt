/*
 * Holds the fields of a sticker package request body and builds it from a StickerPackage model
 * through the companion's generate. Optional wrapped model values are unwrapped to plain nullable
 * fields.
 */
package com.linecorp.caldanor.network.request

import com.google.gson.annotations.SerializedName
import com.linecorp.caldanor.model.StickerMeta
import com.linecorp.caldanor.model.StickerPackage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.json.JsonNullBox
import com.linecorp.caldanor.model.json.NoSerialize

data class StickerPackageBody(
    @NoSerialize
    val id: Long = 0L,
    val allArea: Int,
    val areaCodes: List<String>,
    val categoryIds: List<Int>,
    val copyright: String?,

    val isShowcased: JsonNullBox<Boolean?>,
    val meta: List<StickerMeta>,
    val stickerType: StickerType,

    val status: String? = null,
    val imageCount: Int? = null,
    val pendingTier: Int? = null,
    val usePhoto: Boolean? = null,
    val campaignId: Long? = null,

    val subscriptionParticipation: Boolean? = null,
    val hasRevenueShare: Boolean? = null,

    val isAutoRelease: Boolean? = null,
    @SerializedName("is_ai_generated")
    val isAIGenerated: Boolean? = null,

    val combinationParticipation: Boolean? = null,
) {

    companion object {
        /**
         * Builds the body from the model, with imageCount taken from the imageSize argument rather
         * than the package.
         */
        fun generate(
            stickerPackage: StickerPackage,
            imageSize: Int,
        ): StickerPackageBody {
            return StickerPackageBody(
                allArea = stickerPackage.allArea,
                areaCodes = stickerPackage.areaCodes,
                categoryIds = stickerPackage.categories.map { it.id },
                copyright = stickerPackage.copyright.takeIf { it.isNotEmpty() },
                isShowcased = JsonNullBox(stickerPackage.isShowcased?.value),
                meta = stickerPackage.stickerMetaList.filter { it.isMetaEmpty().not() },
                stickerType = stickerPackage.stickerType,
                status = null,
                imageCount = imageSize,
                pendingTier = stickerPackage.tier,
                usePhoto = stickerPackage.usePhoto?.value,
                campaignId = stickerPackage.campaignId,
                subscriptionParticipation = stickerPackage.subscriptionParticipation?.value,
                hasRevenueShare = stickerPackage.hasRevenueShare.value,
                isAutoRelease = stickerPackage.isAutoRelease?.value,
                isAIGenerated = stickerPackage.isAIGenerated?.value,
                combinationParticipation = stickerPackage.combinationParticipation?.value,
            )
        }
    }
}

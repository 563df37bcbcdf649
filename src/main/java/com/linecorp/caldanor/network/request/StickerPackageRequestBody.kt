/*
 * Defines the JSON request body for a sticker package, with each property mapped to a snake_case
 * key through SerialName. The companion's generate function is the path from the StickerPackage
 * model to this body: it copies the package's settings, reduces nested objects to plain values,
 * and adds the image count, which the model does not carry.
 */
package com.linecorp.caldanor.network.request

import com.linecorp.caldanor.model.StickerMeta
import com.linecorp.caldanor.model.StickerPackage
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.StickerTypeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The sticker type goes through StickerTypeSerializer rather than default serialization. Every
 * parameter after it has a null default, so callers may leave those fields out.
 */
@Serializable
data class StickerPackageRequestBody(
    @SerialName("all_area") val allArea: Int,
    @SerialName("area_codes") val areaCodes: List<String>,
    @SerialName("category_ids") val categoryIds: List<Int>,
    val copyright: String?,
    @SerialName("is_showcased") val isShowcased: Boolean?,
    val meta: List<StickerMeta>,
    @SerialName("sticker_type")
    @Serializable(StickerTypeSerializer::class)
    val stickerType: StickerType,
    @SerialName("status") val status: String? = null,
    @SerialName("image_count") val imageCount: Int? = null,
    @SerialName("pending_tier") val pendingTier: Int? = null,
    @SerialName("use_photo") val usePhoto: Boolean? = null,
    @SerialName("campaign_id") val campaignId: Long? = null,
    @SerialName("subscription_participation") val subscriptionParticipation: Boolean? = null,
    @SerialName("has_revenue_share") val hasRevenueShare: Boolean? = null,
    @SerialName("is_auto_release") val isAutoRelease: Boolean? = null,
    @SerialName("is_ai_generated") val isAIGenerated: Boolean? = null,
    @SerialName("combination_participation") val combinationParticipation: Boolean? = null
) {
    companion object {
        fun generate(stickerPackage: StickerPackage, imageSize: Int) = StickerPackageRequestBody(
            status = null,
            allArea = stickerPackage.allArea,
            areaCodes = stickerPackage.areaCodes,
            imageCount = imageSize,
            categoryIds = stickerPackage.categories.map { it.id },
            pendingTier = stickerPackage.tier,
            copyright = stickerPackage.copyright.ifEmpty { null },
            isShowcased = stickerPackage.isShowcased?.value,
            meta = stickerPackage.stickerMetaList.filterNot { it.isMetaEmpty() },
            usePhoto = stickerPackage.usePhoto?.value,
            campaignId = stickerPackage.campaignId,
            subscriptionParticipation = stickerPackage.subscriptionParticipation?.value,
            hasRevenueShare = stickerPackage.hasRevenueShare.value,
            isAutoRelease = stickerPackage.isAutoRelease?.value,
            isAIGenerated = stickerPackage.isAIGenerated?.value,
            combinationParticipation = stickerPackage.combinationParticipation?.value,
            stickerType = stickerPackage.stickerType
        )
    }
}

/*
 * Holds the JSON body of one sticker package response, decoded through kotlinx.serialization into
 * an immutable data class. Each snake_case key maps to a camelCase property by its SerialName, and
 * nested objects decode into their own model types.
 */
package com.linecorp.caldanor.network.response

import com.linecorp.caldanor.model.Category
import com.linecorp.caldanor.model.StickerImageResponse
import com.linecorp.caldanor.model.StickerMeta
import com.linecorp.caldanor.model.StickerType
import com.linecorp.caldanor.model.StickerTypeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so under the default Json settings every listed key must appear in
 * the payload, and nullable ones may carry null. The sticker_type value is read and written
 * through StickerTypeSerializer rather than the generated serializer.
 */
@Serializable
data class StickerPackageResponseBody(
    @SerialName("id") val id: Long,
    @SerialName("all_area") val allArea: Int,
    @SerialName("area_codes") val areaCodes: List<String>,
    @SerialName("copyright") val copyright: String,
    @SerialName("sticker_type") @Serializable(with = StickerTypeSerializer::class) val stickerType: StickerType,
    @SerialName("pending_tier") val pendingTier: Int?,
    @SerialName("meta") val meta: List<StickerMeta>,
    @SerialName("status") val status: String,
    @SerialName("categories") val categories: List<Category>,
    @SerialName("campaign_id") val campaignId: Long?,
    @SerialName("image") val image: StickerImageResponse,
    @SerialName("use_photo") val usePhoto: Boolean,
    @SerialName("is_showcased") val isShowcased: Boolean,
    @SerialName("has_revenue_share") val hasRevenueShare: Boolean,
    @SerialName("scheduled_for_sale") val scheduledForSale: Boolean,
    @SerialName("image_count") val imageCount: Int,
    @SerialName("web_store_permalink") val webStorePermalink: String?,
    @SerialName("subscription") val subscription: SubscriptionResponse?,
    @SerialName("is_auto_release") val isAutoRelease: Boolean,
    @SerialName("can_request_review") val canRequestReview: Boolean,
    @SerialName("can_release_to_shop") val canReleaseToShop: Boolean,
    @SerialName("status_message") val statusMessage: String?,
    @SerialName("tier") val tier: Int,
    @SerialName("is_ai_generated") val isAIGenerated: Boolean?,
)

/*
 * Describes one sticker package as kotlinx.serialization reads and writes it, with each property
 * mapped to a snake_case key. Properties that have a default may be left out of the input. The
 * package's localized texts arrive as a list of StickerMetaDto, and its kind arrives as a
 * StickerTypeDto. The Boolean properties marked @Contextual look up their serializer in the
 * serializers module of the format in use.
 */
package sticker.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing id decodes as 0 and a missing is_auto_release decodes as true. A missing
 * can_release_to_shop, can_request_review, scheduled_for_sale or has_revenue_share decodes as
 * false, and a missing categories decodes as an empty list.
 */
@Serializable
@SerialName(value = "com.linecorp.caldanor.fusion.model.StickerPackage")
data class StickerPackageDto(
    @SerialName(value = "id")
    val id: Long = 0,
    @SerialName(value = "area_codes")
    val areaCodes: List<String>,
    @SerialName(value = "meta")
    val stickerMetaList: List<StickerMetaDto>,
    @SerialName(value = "all_area")
    val allArea: Int,
    @SerialName(value = "copyright")
    val copyright: String,
    @SerialName(value = "categories")
    val categories: List<CategoryDto> = emptyList(),
    @SerialName(value = "sticker_type")
    val stickerType: StickerTypeDto,
    @SerialName(value = "status")
    val status: String = "",
    @SerialName(value = "status_message")
    val statusMessage: String?,
    @SerialName(value = "tier")
    val tier: Int,
    @SerialName(value = "pending_tier")
    val pendingTier: Int?,
    @Contextual
    @SerialName(value = "is_showcased")
    val isShowcased: Boolean?,
    @SerialName(value = "image_url")
    val imageUrl: String?,
    @SerialName(value = "image")
    val image: StickerImageResponseDto? = null,
    @SerialName(value = "web_store_permalink")
    val webStorePermalink: String?,
    @SerialName(value = "can_release_to_shop")
    val canReleaseToShop: Boolean = false,
    @SerialName(value = "can_request_review")
    val canRequestReview: Boolean = false,
    @Contextual
    @SerialName(value = "use_photo")
    val usePhoto: Boolean? = null,
    @SerialName(value = "campaign_id")
    val campaignId: Long? = null,
    @SerialName(value = "scheduled_for_sale")
    val scheduledForSale: Boolean = false,
    @Contextual
    @SerialName(value = "subscription_participation")
    val subscriptionParticipation: Boolean? = null,
    @Contextual
    @SerialName(value = "has_revenue_share")
    val hasRevenueShare: Boolean = false,
    @Contextual
    @SerialName(value = "is_auto_release")
    val isAutoRelease: Boolean = true,
    @Contextual
    @SerialName(value = "is_ai_generated")
    val isAIGenerated: Boolean? = null,
    @Contextual
    @SerialName(value = "combination_participation")
    val combinationParticipation: Boolean?,
)

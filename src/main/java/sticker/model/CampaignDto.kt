/*
 * A campaign as the JSON gives it: its texts, the area codes where it can be registered and sold,
 * and the start and end of the campaign, its registration and its sale.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Dates stay as raw strings and are not parsed here; the sale dates and frame image URL may be
 * null, and every other field is required.
 */
@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.Campaign")
data class CampaignDto(
        val id: Long,
        val title: String,
        val description: String,
        @SerialName("frame_image_url") val frameImageUrl: String?,
        @SerialName("introduction_url") val introductionUrl: String,
        @SerialName("registrable_area_codes") val registrableAreaCodes: List<String>,
        @SerialName("sellable_area_codes") val sellableAreaCodes: List<String>,
        @SerialName("starts_on") val startsOn: String,
        @SerialName("ends_on") val endsOn: String,
        @SerialName("starts_registration_on") val startsRegistrationOn: String,
        @SerialName("ends_registration_on") val endsRegistrationOn: String,
        @SerialName("starts_sale_on") val startsSaleOn: String?,
        @SerialName("ends_sale_on") val endsSaleOn: String?
)

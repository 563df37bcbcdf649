/*
 * An ElleTo entry: its sticker types, frame, mask and preview URLs, size, sort order and
 * availability window.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The availability bounds and face location may be null; is_new may be left out and then decodes
 * as null.
 */
@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.ObdeNex")
data class ElleTo(
    @SerialName("id") val id: Long,
    @SerialName("sticker_types") val stickerTypes: List<StickerTypeDto>,
    @SerialName("name") val name: String,
    @SerialName("frame_url") val frameUrl: String,
    @SerialName("mask_url") val maskUrl: String,
    @SerialName("preview_url") val previewUrl: String,
    @SerialName("size") val size: Long,
    @SerialName("sort_order") val sortOrder: Long,
    @SerialName("available_from") val availableFrom: String?,
    @SerialName("available_until") val availableUntil: String?,
    @SerialName("face_location") val faceLocation: ObdeNexFaceLocationDto?,
    @SerialName("is_new") val isNew: Boolean? = null,
)

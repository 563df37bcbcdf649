/*
 * An ObdeNex package: labels, preview image, per-language metas and its ElleTo entries under
 * deco_frames.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * is_new may be left out and then decodes as false; every other key must be present.
 */
@Serializable
data class ObdeNexPackageDetailDto(
    @SerialName("id")
    val id: Int,
    @SerialName("labels")
    val labels: List<ObdeNexPackageLabelDto>,
    @SerialName("preview_image_url")
    val previewImageUrl: String,
    @SerialName("metas")
    val metas: List<ObdeNexPackageMetaDetailDto>,
    @SerialName("deco_frames")
    val decoFrames: List<ElleTo>,
    @SerialName("is_new")
    val isNew: Boolean = false
)

/*
 * Serializable response describing one package by its id, with its labels, metas, preview image
 * URL and deco frames, read from snake_case JSON keys.
 */
package com.linecorp.caldanor.network.response

import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.model.ObdeNexPackageLabel
import com.linecorp.caldanor.model.ObdeNexPackageMetaDetail
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only is_new has a default, so only it may be absent from the JSON; a missing value for any other
 * property makes decoding fail.
 */
@Serializable
data class ObdeNexPackageDetailResponse(
    val id: Long,
    val labels: List<ObdeNexPackageLabel>,
    @SerialName("is_new") val isNew: Boolean = false,
    @SerialName("preview_image_url") val previewImageUrl: String,
    val metas: List<ObdeNexPackageMetaDetail>,
    @SerialName("deco_frames") val decoFrames: List<ObdeNex>,
)

/*
 * Category of items decoded from JSON, with snake_case keys mapped to iconUrl and decoFrames.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ObdeNexCategory(
    val id: Long,
    @SerialName("icon_url")
    val iconUrl: String,
    @SerialName("deco_frames")
    val decoFrames: List<ObdeNex>
)

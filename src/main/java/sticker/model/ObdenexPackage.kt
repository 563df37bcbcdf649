/*
 * Kotlinx-serializable sticker package record with an id, a thumbnail URL, optional availability
 * bounds kept as raw strings, and meta entries.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs only id and thumbnailUrl; missing availability fields become null, metas becomes
 * empty and isNew becomes false.
 */
@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.ObdenexPackage")
data class ObdenexPackage(
    @SerialName(value = "id")
    val id: Int,
    @SerialName(value = "thumbnailUrl")
    val thumbnailUrl: String,
    @SerialName(value = "availableFrom")
    val availableFrom: String? = null,
    @SerialName(value ="availableUntil")
    val availableUntil: String? = null,
    @SerialName(value ="metas")
    val metas: List<ObdeNexPackageMeta> = listOf(),
    @SerialName(value = "isNew")
    val isNew: Boolean = false
)

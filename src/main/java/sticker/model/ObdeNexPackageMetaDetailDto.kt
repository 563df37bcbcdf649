/*
 * The title and description of an ObdeNex package in one language, plus extra_info, which may be
 * null.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.ObdeNexPackageMetaDetail")
public data class ObdeNexPackageMetaDetailDto(
    public val language: String,
    public val title: String,
    public val description: String,
    @SerialName("extra_info")
    public val extraInfo: String?,
)

/*
 * An external image given by its url and a referrer string.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.ExternalImageBody")
data class ExternalImageBodyDto(
        val url: String,
        val referrer: String
)

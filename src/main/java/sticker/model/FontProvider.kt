/*
 * Serializable value pairing a language with a font name under a fixed serial name.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.FontProvider")
data class FontProvider(
    val language : String,
    val name : String,
)

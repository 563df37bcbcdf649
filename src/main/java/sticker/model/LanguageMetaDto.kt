/*
 * One text value tagged with its language, as used in CategoryDto.names.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.LanguageMeta")
data class LanguageMetaDto(
    val language : String,
    val value : String,
)

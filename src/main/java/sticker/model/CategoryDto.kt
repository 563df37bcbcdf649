/*
 * A category with its type and its names per language; a missing names key decodes as an empty
 * list.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.Category")
data class CategoryDto(
    val id : Int,
    val type : String,
    val names : List<LanguageMetaDto> = emptyList(),
)

package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The names field may be absent when decoding and then becomes an empty list.
 */
@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.Category")
data class Category2(
    val id : Int,
    val type : String,
    val names : List<LanguageMeta2> = emptyList(),
)

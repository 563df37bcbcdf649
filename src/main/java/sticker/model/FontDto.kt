package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.Font")
data class FontDto(
    val id : Long,
    val name : String,
    val size : Long,
    val sortOrder : Long,
    val dataUrl : String,
    val previewUrl : String,
    val provider : List<FontProvider> = emptyList(),
    val licenseUrl : String? = null,
    val copyright : String? = null,
)

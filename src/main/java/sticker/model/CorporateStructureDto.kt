/*
 * Maps the JSON strings "individual" and "corporation" to two constants; by default, kotlinx
 * serialization rejects any other string.
 */
package sticker.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.CorporateStructure")
enum class CorporateStructureDto {
    @SerialName("individual")
    INDIVIDUAL,
    @SerialName("corporation")
    CORPORATION
}

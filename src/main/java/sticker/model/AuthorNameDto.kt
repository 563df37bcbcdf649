/*
 * An author name in one language, with a can_edit flag and a reason that may be null.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthorNameDto(
    @SerialName("language")
    val language: String,
    @SerialName("name")
    val name: String,
    @SerialName("can_edit")
    val canEdit: Boolean,
    @SerialName("reason")
    val reason: String?
)

/*
 * Serializable request body carrying an author name together with its language.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthorNameRequest(
    @SerialName("language")
    val language: String,
    @SerialName("name")
    val name: String
)

/*
 * Serializable request body wrapping one device token, serialized as field token.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenRequest(
    @SerialName("token")
    val token: String
)

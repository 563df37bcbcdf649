/*
 * The id and token given back for a device.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenResponseDto(
    @SerialName("id")
    val id: Int,
    @SerialName("token")
    val token: String
)

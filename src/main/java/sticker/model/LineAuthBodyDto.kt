/*
 * An access token paired with a login version string, under the snake_case keys named on each
 * property.
 */
package sticker.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.LineAuthBody")
data class LineAuthBodyDto(
    @SerialName("line_access_token")
    val lineAccessToken: String,
    @SerialName("line_login_version")
    val lineLoginVersion: String,
)

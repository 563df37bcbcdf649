/*
 * A login's token and its refresh token, the latter read from the refresh_token key.
 */
package sticker.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.LoginCredential")
data class LoginCredentialDto(
    @SerialName("token") val token: String,
    @SerialName("refresh_token") val refreshToken: String
)

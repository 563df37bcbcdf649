/*
 * Serializes the access token under the JSON key "token" rather than under its property name.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginCredential(
    @SerialName("token")
    val accessToken: String,
)

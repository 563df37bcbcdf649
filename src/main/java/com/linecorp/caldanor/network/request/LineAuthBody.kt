/*
 * Serializable request body that sends a LINE access token under snake_case JSON keys; the login
 * version defaults to null.
 */
package com.linecorp.caldanor.network.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LineAuthBody(
    @SerialName("line_access_token") val lineAccessToken: String,
    @SerialName("line_login_version") val lineLoginVersion: String? = null,
)

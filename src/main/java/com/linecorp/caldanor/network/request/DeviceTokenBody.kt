/*
 * Serializable request body carrying a single device token string.
 */
package com.linecorp.caldanor.network.request

import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenBody(
    val token: String
)

/*
 * Serializable body holding a device token together with an integer id.
 */
package com.linecorp.caldanor.network.request

import kotlinx.serialization.Serializable

@Serializable
data class DeviceTokenResponseBody(
    val id: Int,
    val token: String
)

/*
 * Serializable seller status; JSON key reason_code maps to reasonCode, and both reasons default to
 * null.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SellerStatus(
    var status: String,
    @SerialName("reason_code")
    var reasonCode: String? = null,
    var reason: String? = null,
)

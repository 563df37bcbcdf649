/*
 * Holds the list of sellable area codes read from the serialized "sellable_area_codes" key; it is
 * empty when that key is absent.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionInfo(
    @SerialName("sellable_area_codes")
    var sellableAreaCodes: List<String> = emptyList()
)

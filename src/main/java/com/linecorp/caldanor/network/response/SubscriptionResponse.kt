/*
 * Holds one decoded subscription reply: a participation option, optional shop start and end times,
 * and a shop status string read from snake_case JSON keys.
 */
package com.linecorp.caldanor.network.response

import com.linecorp.caldanor.model.Iso8601DateTime
import com.linecorp.caldanor.model.SubscriptionParticipationOption
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionResponse(
    @Contextual
    val participation: SubscriptionParticipationOption,
    @Contextual
    @SerialName("shop_start_time")
    val shopStartTime: Iso8601DateTime?,
    @Contextual
    @SerialName("shop_end_time")
    val shopEndTime: Iso8601DateTime?,
    @SerialName("shop_status")
    val shopStatus: String,
)

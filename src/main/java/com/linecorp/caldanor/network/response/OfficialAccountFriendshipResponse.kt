/*
 * Decodes a response whose only field, friendship, is a required string.
 */
package com.linecorp.caldanor.network.response

import kotlinx.serialization.Serializable

@Serializable
data class OfficialAccountFriendshipResponse(
    val friendship: String
)

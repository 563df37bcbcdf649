/*
 * Decodes one language and name pair, the element type of FontResponse.provider.
 */
package com.linecorp.caldanor.network.response

import kotlinx.serialization.Serializable

@Serializable
data class ProviderResponse(
    val language: String,
    val name: String
)

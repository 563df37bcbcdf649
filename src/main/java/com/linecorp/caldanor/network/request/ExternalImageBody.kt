/*
 * Serializable body pairing an external image URL with a referrer string.
 */
package com.linecorp.caldanor.network.request

import kotlinx.serialization.Serializable

@Serializable
data class ExternalImageBody(
    val url: String,
    val referrer: String
)

/*
 * Serializable pair of a language and a title for one package.
 */
package com.linecorp.caldanor.network.response

import kotlinx.serialization.Serializable

@Serializable
data class ObdeNexPackageMetaResponse(
    val language: String,
    val title: String,
)

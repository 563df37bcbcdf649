package com.linecorp.caldanor.network.response

import kotlinx.serialization.Serializable

@Serializable
data class FontResponse(
    val id: Long,
    val name: String,
    val size: Long,
    val sortOrder: Long,
    val dataUrl: String,
    val previewUrl: String,
    val provider: List<ProviderResponse>,
    val licenseUrl: String? = null,
    val copyright: String? = null
)

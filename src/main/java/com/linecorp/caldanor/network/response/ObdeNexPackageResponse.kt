/*
 * Serializable package record with an id, thumbnail URL, an optional availability window and
 * per-language metas.
 */
package com.linecorp.caldanor.network.response

import com.linecorp.caldanor.model.Iso8601DateTime
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be absent from input, and Iso8601DateTime needs a contextual serializer
 * registered at runtime.
 */
@Serializable
data class ObdeNexPackageResponse(
    val id: Int,
    val thumbnailUrl: String,
    val isNew: Boolean = false,
    @Contextual val availableFrom: Iso8601DateTime? = null,
    @Contextual val availableUntil: Iso8601DateTime? = null,
    val metas: List<ObdeNexPackageMetaResponse> = emptyList(),
)

/*
 * Decodes an API response whose JSON field country_or_region becomes countryOrRegion.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GetCountryOrRegionApiResponse(
    @SerialName("country_or_region")
    val countryOrRegion: String
)

/*
 * Lists the labels a package may carry, each mapped by @SerialName to its snake_case name in
 * serialized data.
 */
package com.linecorp.caldanor.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ObdeNexPackageLabel {
    @SerialName("campaign")
    CAMPAIGN,
    @SerialName("time_limited")
    TIME_LIMITED,
    @SerialName("special_plan")
    SPECIAL_PLAN,
    @SerialName("season_limited")
    SEASON_LIMITED,
    @SerialName("creator")
    CREATOR
}

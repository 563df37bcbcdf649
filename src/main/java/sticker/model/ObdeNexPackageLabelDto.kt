/*
 * Maps each label constant to a lowercase serial name; decoding accepts only those five strings,
 * and by default any other string fails to decode.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.ObdeNexPackageLabel")
public enum class ObdeNexPackageLabelDto {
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

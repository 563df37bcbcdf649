/*
 * Serializable quality level whose entries encode as "high", "medium" and "low", and Default is
 * Medium.
 */
package output

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("output_quality")
enum class OutputQuality {
    @SerialName("high")
    High,
    @SerialName("medium")
    Medium,
    @SerialName("low")
    Low;

    companion object {
        val Default: OutputQuality = Medium
    }
}

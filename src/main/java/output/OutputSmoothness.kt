/*
 * Serializable smoothness level encoded as "high", "medium" or "low", and Default is High, unlike
 * OutputQuality.
 */
package output

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("output_smoothness")
enum class OutputSmoothness {
    @SerialName("high")
    High,
    @SerialName("medium")
    Medium,
    @SerialName("low")
    Low;

    companion object {
        val Default: OutputSmoothness = High
    }
}

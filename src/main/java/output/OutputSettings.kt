/*
 * Serializable output options stored under snake_case keys, and a missing field decodes to Medium
 * quality, High smoothness or looping enabled.
 */
package output

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("output_settings")
public data class OutputSettings(
    @SerialName("output_smoothness")
    val smoothness: OutputSmoothness = OutputSmoothness.Default,
    @SerialName("output_quality")
    val quality: OutputQuality = OutputQuality.Default,
    @SerialName("output_loop")
    val loop: Boolean = true
)

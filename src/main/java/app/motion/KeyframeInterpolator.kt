package app.motion

import brush.model.MappingPoint
import kotlin.math.abs

/**
 * Linear interpolation between keyframes sorted by input.
 * Pure function - no side effects, deterministic output.
 *
 * @param mappings Keyframes; sorted by input value on construction
 */
class KeyframeInterpolator(
    mappings: List<MappingPoint>
) {
    private val mappings: List<MappingPoint> = mappings.sortedBy { it.input }

    /**
     * Get interpolated output for given input value.
     *
     * @param input Current value
     * @return Interpolated output value, or null if no mappings
     */
    fun interpolate(input: Float): Float? {
        if (mappings.isEmpty()) return null
        if (mappings.size == 1) return mappings.first().output

        // Clamp to range
        if (input <= mappings.first().input) return mappings.first().output
        if (input >= mappings.last().input) return mappings.last().output

        // Find surrounding keyframes
        val prev = mappings.last { it.input <= input }
        val next = mappings.first { it.input >= input }

        // Keyframes nearly coincide; avoid dividing by a tiny span
        if (abs(prev.input - next.input) < 0.01f) {
            return prev.output
        }

        // Linear interpolation
        val t = (input - prev.input) / (next.input - prev.input)
        return prev.output + (next.output - prev.output) * t
    }

    companion object
}

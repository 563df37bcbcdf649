package app.motion

/**
 * Normalizes angles to the equivalent value in the range [-180°, 180°).
 */
object AngleNormalizer {

    /**
     * Normalize an angle to [-180, 180) range.
     */
    fun normalizeAngle(angle: Float): Float {
        var normalized = angle % 360f
        when {
            normalized < -180f -> normalized += 360f
            normalized >= 180f -> normalized -= 360f
        }
        return normalized
    }
}

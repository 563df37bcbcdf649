package app.extension

/**
 * Fit keeps the whole source visible inside the target; Fill covers the target and may overflow
 * it.
 */
enum class ScaleType {
    Fit,
    Fill,
}

/*
 * Start and end padding values passed to scrollToEffect, each defaulting to 0f.
 */
package effectlist

internal data class PaddingsPx(
    val start: Float = 0f,
    val end: Float = 0f
)

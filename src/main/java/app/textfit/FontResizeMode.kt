/*
 * Declares three font resize modes and attaches no behavior to them.
 */
package app.textfit

enum class FontResizeMode {
    ALWAYS_RESIZE,
    DISABLE_RESIZE,
    USE_CURRENT_FONT_IF_POSSIBLE
}

/*
 * Minimum window widths in dp, each met when screenWidthDp is equal or larger.
 */
package app.compose.layout

enum class WindowBreakpoint(val widthDp: Int) {
    MEDIUM(widthDp = 600),
    EXPANDED(widthDp = 840),
    LARGE(widthDp = 1200)
}

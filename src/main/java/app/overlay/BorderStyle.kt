/*
 * Border appearance: a color held as an Int plus a width in pixels.
 */
package app.overlay

interface BorderStyle {
    val borderColor: Int

    val borderWidthInPx: Float
}

/*
 * Tags a picked color with the part of the text it recolors.
 */
package editor.font2

enum class ColorTarget {
    Text,
    Background,
    Border
}

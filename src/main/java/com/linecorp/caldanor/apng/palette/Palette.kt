/*
 * Builds a palette from 1 to 255 colors and repeats the first color at index 0, giving up to 256
 * entries. It maps each packed RGB int to an index for exact lookups, and picks the closest entry
 * by Euclidean distance for colors that are not in it.
 */
package com.linecorp.caldanor.apng.palette

class Palette(colors: List<RGBColor>) {
    val colors: Array<RGBColor>
    private val colorIndexMap: Map<Int, Int>

    init {
        if (colors.size > 255) {
            throw IllegalArgumentException("The number of colors could not exceed 255")
        } else if (colors.isEmpty()) {
            throw IllegalArgumentException("Palette should at least have 1 colors")
        }

        // the first color is repeated at index 0
        this.colors = colors.toMutableList().apply {
            add(0, colors.first())
        }.toTypedArray()

        // associate keeps the last index for a duplicate key. For example, input [A, B] gives
        // colors [A, A, B] and the map {A→1, B→2}, so findIndex never returns 0.
        var index = 0
        colorIndexMap = this.colors.associate { color ->
            color.toInt() to index++
        }
    }

    fun findIndex(color: RGBColor): Int? {
        return colorIndexMap[color.toInt()]
    }

    /**
     * minByOrNull returns null only for an empty array, which init rules out. On ties it keeps the
     * earliest entry.
     */
    fun getNearestColor(color: RGBColor): RGBColor {
        return requireNotNull(colors.minByOrNull { c ->
            color.getEuclideanDistance(c)
        })
    }
}

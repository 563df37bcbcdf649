package color.quantize

import com.linecorp.caldanor.apng.palette.RGBColor

/**
 * Median cut: the colours start in one box; the box with the widest channel range is split at the
 * median of that channel until there are [maxColors] boxes or no box holds two different colours.
 * Each box gives the mean of its colours.
 */
class MedianCutQuantizer : ColorQuantizer {
    override fun quantize(colors: Array<RGBColor>, maxColors: Int): Set<RGBColor> {
        val boxes = mutableListOf(Box(colors.map { it.toInt() }.toIntArray()))
        while (boxes.size < maxColors) {
            val box = boxes.filter { it.range > 0 }.maxByOrNull { it.range } ?: break
            val sorted = box.colors.sortedBy { it.channel(box.channel) }
            boxes.remove(box)
            boxes += Box(sorted.subList(0, sorted.size / 2).toIntArray())
            boxes += Box(sorted.subList(sorted.size / 2, sorted.size).toIntArray())
        }
        return boxes.filter { it.colors.isNotEmpty() }.map { box ->
            val mean = IntArray(3) { c -> (box.colors.sumOf { it.channel(c).toLong() } / box.colors.size).toInt() }
            RGBColor.fromRGB(mean[0], mean[1], mean[2])
        }.toSet()
    }

    /** Colours as 0xRRGGBB; [channel] (0 red, 1 green, 2 blue) is the one whose values spread widest, by [range]. */
    private class Box(val colors: IntArray) {
        val channel: Int
        val range: Int

        init {
            val ranges = (0 until 3).map { c ->
                if (colors.isEmpty()) 0 else colors.maxOf { it.channel(c) } - colors.minOf { it.channel(c) }
            }
            range = ranges.max()
            channel = ranges.indexOf(range)
        }
    }
}

private fun Int.channel(channel: Int) = (this shr (16 - 8 * channel)) and 0xff

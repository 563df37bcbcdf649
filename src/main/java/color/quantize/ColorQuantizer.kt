package color.quantize

import com.linecorp.caldanor.apng.palette.RGBColor

/** Reduces [colors] to a set of at most [maxColors] colours that stand for them. */
interface ColorQuantizer {
    fun quantize(colors: Array<RGBColor>, maxColors: Int): Set<RGBColor>
}

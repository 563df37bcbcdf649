/*
 * Stores a color as three Doubles, each a 0..255 channel divided by 255, and converts back by
 * multiplying by 255 and rounding. Palette keys its lookups on toInt and measures distance with
 * getEuclideanDistance, which builds on the internal arithmetic operators. equals compares the
 * Doubles exactly, and hashCode rounds a weighted sum of them.
 */
package com.linecorp.caldanor.apng.palette

import kotlin.math.roundToInt
import kotlin.math.sqrt

@Suppress("PropertyName")
class RGBColor private constructor(
    private val redComponent: Double,
    private val greenComponent: Double,
    private val blueComponent: Double
) {
    companion object {
        /**
         * Takes bits 16–23 as red, 8–15 as green and 0–7 as blue, and ignores alpha. For example,
         * 0xFF336699 gives red 0x33/255 = 0.2.
         */
        fun fromInt(colorValue: Int): RGBColor {
            return RGBColor(
                ((colorValue shr 16) and 0xff) / 255.0,
                ((colorValue shr 8) and 0xff) / 255.0,
                (colorValue and 0xff) / 255.0
            )
        }

        /**
         * There is no range check here, so inputs outside 0..255 give components outside 0..1.
         */
        fun fromRGB(red: Int, green: Int, blue: Int): RGBColor {
            return RGBColor(
                red / 255.0,
                green / 255.0,
                blue / 255.0
            )
        }
    }

    override fun toString(): String {
        return "RGB($redComponent, $greenComponent, $blueComponent)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RGBColor

        if (redComponent != other.redComponent) return false
        if (greenComponent != other.greenComponent) return false
        if (blueComponent != other.blueComponent) return false

        return true
    }

    /**
     * For example, components (1, 0, 0) give 1, then 31, then 961. Exactly equal components always
     * produce the same hash.
     */
    override fun hashCode(): Int {
        var result = redComponent
        result = 31 * result + greenComponent
        result = 31 * result + blueComponent
        return result.roundToInt()
    }

    /**
     * Packs the color as 0xRRGGBB with no alpha. For example, (0.2, 0.4, 0.6) gives 51, 102 and
     * 153, which is 0x336699.
     */
    fun toInt(): Int {
        val r = (redComponent * 255.0).roundToInt()
        val g = (greenComponent * 255.0).roundToInt()
        val b = (blueComponent * 255.0).roundToInt()
        return b or (g shl 8) or (r shl 16)
    }

    /**
     * Index 0 is red, 1 is green and 2 is blue; any other index throws.
     */
    fun getComponent(component: Int): Double {
        return when (component) {
            0 -> redComponent
            1 -> greenComponent
            2 -> blueComponent
            else -> throw IllegalArgumentException("component should be between 0~2")
        }
    }

    /**
     * Sums and differences can fall outside 0..1, because the constructor does no clamping.
     */
    internal operator fun plus(summand: RGBColor): RGBColor {
        return RGBColor(
            redComponent = redComponent + summand.redComponent,
            greenComponent = greenComponent + summand.greenComponent,
            blueComponent = blueComponent + summand.blueComponent
        )
    }

    internal operator fun minus(subtrahend: RGBColor): RGBColor {
        return RGBColor(
            redComponent = redComponent - subtrahend.redComponent,
            greenComponent = greenComponent - subtrahend.greenComponent,
            blueComponent = blueComponent - subtrahend.blueComponent
        )
    }

    internal operator fun times(scale: Double): RGBColor {
        return RGBColor(
            redComponent = redComponent * scale,
            greenComponent = greenComponent * scale,
            blueComponent = blueComponent * scale
        )
    }

    /**
     * The distance is measured in the 0..1 scaled space, so it ranges from 0 up to sqrt(3) ≈
     * 1.732, the distance between black and white.
     */
    fun getEuclideanDistance(that: RGBColor): Double {
        val difference = this - that
        return sqrt(
            difference.redComponent * difference.redComponent +
                difference.greenComponent * difference.greenComponent +
                difference.blueComponent * difference.blueComponent
        )
    }

    /**
     * toByte keeps only the low 8 bits as a signed value, so channels above 127 read as negative.
     * For example, 200 becomes -56, and callers need `and 0xff` to get 0..255 back.
     */
    val green: Byte
        get() = (greenComponent * 255.0).roundToInt().toByte()

    val red: Byte
        get() = (redComponent * 255.0).roundToInt().toByte()

    val blue: Byte
        get() = (blueComponent * 255.0).roundToInt().toByte()
}

/*
 * A text design that turns each group of words into a plain text line and frames the whole block
 * with two separator lines. The inherited line building runs first. A long separator is then put
 * in front of its result and a long-and-short separator is put after it. Both separator heights
 * scale with the layout width.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import lineattributes.LineAttributes
import separator.SeparatorLine
import textlines.Line
import textlines.TextLine
import textwords.Words

open class TextDesignBlocksLight : TextDesignBlocks {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * The type argument is ignored, so every requested line type, masked included, becomes an
     * ordinary TextLine.
     */
    override fun generateLineOfType(
        words: Words, type: TextDesignBlocks.LineType, width: Float, attributes: LineAttributes
    ): Line = TextLine(words, width, attributes)


    /**
     * With a width of 1000 the top separator is 32 high and the bottom one is 80 high. Each
     * separator is prepared before it is inserted into the list returned by super.
     */
    override fun generateLines(lines: ArrayList<Words>, width: Float): MutableList<Line> {
        return super.generateLines(lines, width)
            .also { textImages ->

                // The third constructor argument keeps its default value.
                SeparatorLine(width, width * 0.032f, style = SeparatorLine.Style.longLine).also {
                    it.prepare()
                    // Index 0 puts this separator ahead of every text line, so it is the first
                    // element of the result.
                    textImages.add(0, it)
                }
                SeparatorLine(width, width * 0.08f, style = SeparatorLine.Style.longAndShortLine).also {
                    it.prepare()
                    // Appended last, so this separator closes the block.
                    textImages.add(it)
                }
            }
    }

    @Suppress("unused")
    companion object {
        @SuppressLint("ParcelClassLoader")
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignBlocksLight> {
            override fun createFromParcel(source: Parcel) = TextDesignBlocksLight(source)
            override fun newArray(size: Int): Array<TextDesignBlocksLight?> = arrayOfNulls(size)
        }
        const val IDENTIFIER = "imgly_text_design_blocks_light"
        /**
         * Used only by the no-argument constructor.
         */
        private val DEFAULT_FONTS = listOf("imgly_font_sue_ellen_francisco")
    }

    @Suppress("ConvertSecondaryConstructorToPrimary")
    constructor() : this(IDENTIFIER, DEFAULT_FONTS)

    constructor(parcel: Parcel) : super(parcel)
}

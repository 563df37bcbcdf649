/*
 * A banderole design whose lines are plain text lines, built with a font chosen per line index.
 * The number of lines and the words per line are derived from the word count. Each generateLayout
 * call resets the masked flag to false and sets maxFontHeight to 1/30 before the inherited layout
 * runs. A setMasked call therefore only lasts until the next layout starts. The default instance
 * uses two fonts and two banderoles, and subclasses reach the same banderole list through the
 * protected companion getter.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import lineattributes.LineAttributes
import ly.img.android.pesdk.backend.model.config.FontAsset
import ly.img.android.pesdk.backend.text_design.model.TextDesignBanderole
import textlayout.TextLayout
import textlines.Line
import textlines.TextLine
import textwords.Words

open class TextDesignCelebrate : TextDesignBlocks {

    private var masked = false

    constructor(
        identifier: String,
        fonts: List<String>,
        banderoles: List<TextDesignBanderole>
    ) : super(identifier, fonts, banderoles)

    @Suppress("ConvertSecondaryConstructorToPrimary")
    constructor() : this(
        IDENTIFIER,
        DEFAULT_FONTS,
        DEFAULT_BANDEROLES
    )

    init {
        // Clears the inherited border on all four sides.
        border.set(0f, 0f, 0f, 0f)
    }

    override fun generateLayout(
        text: String,
        width: Float
    ): TextLayout {
        masked = false
        // This is assigned on every layout, so it replaces any value set in between calls before
        // super builds the layout.
        maxFontHeight = 1f / 30f
        return super.generateLayout(text, width)
    }

    fun setMasked(masked: Boolean) {
        this.masked = masked
    }

    private fun generateTextLine(
        words: Words, width: Float, attributes: LineAttributes
    ): Line {
        val fontId = attributes.font.id
        // Only these two font ids get capitalized words; every other font keeps the words as
        // given.
        val dataWords =
            if ("imgly_font_handycheera_regular" == fontId || "imgly_font_amberlight" == fontId) {
                words.capitalized()
            } else {
                words
            }

        return TextLine(dataWords, width, attributes)
    }


    override fun generateLine(
        words: Words, index: Int, width: Float, attributes: LineAttributes
    ): Line = generateTextLine(words, width, attributes)

    /**
     * Fonts are cycled by line index. With two fonts, index 3 gives fontAssets[1]. An empty
     * fontAssets list makes the Int modulo throw.
     */
    protected override fun pickFont(index: Int, words: Words): FontAsset =
        fontAssets[index % fontAssets.size]

    /**
     * One line per five words, rounded down and never below one. For example, 12 words give 2
     * lines and 3 words give 0, which is raised to 1.
     */
    override fun lineCount(words: Words) = (words.wordCount() / 5).coerceAtLeast(1)

    /**
     * Takes 70% of the inherited value, truncated, with a floor of one. An inherited 4 gives 2.8,
     * which becomes 2; an inherited 1 gives 0, which is raised to 1.
     */
    override fun wordsPerLine(words: Words) = (super.wordsPerLine(words) * 0.7f).toInt().coerceAtLeast(1)

    @Suppress("unused")
    companion object {
        @SuppressLint("ParcelClassLoader")
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignCelebrate> {
            override fun createFromParcel(source: Parcel) = TextDesignCelebrate(source)
            override fun newArray(size: Int): Array<TextDesignCelebrate?> = arrayOfNulls(size)
        }
        const val IDENTIFIER = "imgly_text_design_celebrate"
        private val DEFAULT_FONTS = listOf(
            "imgly_font_handycheera_regular",
            "imgly_font_rasa_regular"
        )
        private val DEFAULT_BANDEROLES = listOf(
            TextDesignBanderole.y,
            TextDesignBanderole.X
        )

        // Returns the same list as DEFAULT_BANDEROLES so subclass constructors can pass it to
        // super.
        @JvmStatic
        protected val banderoles: List<TextDesignBanderole> get() = DEFAULT_BANDEROLES
    }

    constructor(parcel: Parcel) : super(parcel)
}

/*
 * Extends the celebrate design by putting a randomly picked image line above the text lines. Some
 * lines may also be turned into a masked line type. The image and the masking decision both come
 * from pickers attached to the inherited seedSource. Lines with fewer than four words are forced
 * to the rasa font before any other choice is made. generateLines marks the design as masked,
 * picks the image and lets the inherited pipeline build the lines. Only then does it insert the
 * image.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import assets.requireAsset
import image.ImageLine
import lineattributes.LineAttributes
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.config.FontAsset
import random.RandomChance
import random.RandomListItem
import random.attachSeed
import textlines.Line
import textwords.Words

open class TextDesignCelebrateSimple : TextDesignCelebrate {

    init {
        // Clears the inherited border on all four sides.
        border.set(0f, 0f, 0f, 0f)
    }

    val sources: List<ImageSource> get() = imageSources
    private var imageSources: List<ImageSource> = listOf(
        ImageLine.BEEF_BURGER, ImageLine.FISH_AND_CHIPS, ImageLine.TACOS
    )

    /**
     * The lambda reads sources on each draw, so the picker always sees the current imageSources
     * list.
     */
    private val sourcePicker = attachSeed(RandomListItem { sources }, seedSource)
    private val chance = attachSeed(RandomChance(2, 1), seedSource)

    constructor(identifier: String, fonts: List<String>) : super(
        identifier,
        fonts,
        TextDesignCelebrate.banderoles
    )

    @Suppress("ConvertSecondaryConstructorToPrimary")
    constructor() : this(
        IDENTIFIER,
        DEFAULT_FONTS
    )

    override fun generateLine(
        words: Words,
        index: Int,
        width: Float,
        attributes: LineAttributes
    ): Line {
        val wordCount = words.wordCount()
        if (wordCount < 4) {
            // This mutates the caller's attributes object, so the replaced font also reaches
            // generateLineOfType or the inherited generateLine below.
            attributes.font = requireAsset(assetSource, FontAsset::class, "imgly_font_rasa_regular")
        }

        // The chance is drawn before the other conditions are checked, so every line uses up
        // exactly one draw, whatever its word count.
        val useImageMask = chance.next()
        // A masked line needs fewer than 13 words, the inherited maskUsed to be false and a
        // positive draw. Any other line falls through to the celebrate text line.
        if (wordCount < 13 && !maskUsed && useImageMask) {
            return generateLineOfType(
                words, TextDesignBlocks.LineType.masked, width, attributes
            )
        }
        return super.generateLine(words, index, width, attributes)
    }

    override fun generateLines(lines: ArrayList<Words>, width: Float): MutableList<Line> {
        setMasked(true)

        val imageSource = sourcePicker.next()

        // The image height is half the width; for example, a width of 800 gives 400.
        val icon = ImageLine(width, width * 0.5f, imageSource, true).also { it.prepare() }

        // The icon is inserted after super has built the lines, at index 0, so it comes first in
        // the result.
        return super.generateLines(lines, width).also { it.add(0, icon) }
    }

    @Suppress("unused")
    companion object {
        @SuppressLint("ParcelClassLoader")
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignCelebrateSimple> {
            override fun createFromParcel(source: Parcel) = TextDesignCelebrateSimple(source)
            override fun newArray(size: Int): Array<TextDesignCelebrateSimple?> = arrayOfNulls(size)
        }
        const val IDENTIFIER = "imgly_text_design_celebrate_simple"
        private val DEFAULT_FONTS = listOf(
            "imgly_font_amberlight",
            "imgly_font_rasa_regular"
        )
    }

    constructor(parcel: Parcel) : super(parcel)
}

/*
 * An uppercase text design that spreads words over text lines with fonts chosen by the inherited
 * picker. Each layout may use the petit formal script font at most once. generateLayout clears the
 * petitSeen flag, and pickFont then sets it on the first script pick and swaps every later script
 * pick for bungee inline. That is why the reset has to come before super builds the lines. Effects
 * come from a seeded picker over all presets, and the border is 0.1 on every side.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import assets.requireAsset
import lineattributes.LineAttributes
import ly.img.android.pesdk.backend.model.config.FontAsset
import random.RandomArrayItem
import random.attachSeed
import texteffects.Effect
import texteffects.EffectPreset
import textlayout.TextLayout
import textlines.Line
import textlines.TextLine
import textwords.Words

open class TextDesignEqualWidth : TextDesign {
    /**
     * Per-layout state, shared between generateLayout and pickFont.
     */
    private var petitSeen: Boolean = false

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    @Suppress("ConvertSecondaryConstructorToPrimary")
    constructor() : this(IDENTIFIER, DEFAULT_FONTS)

    init {
        // Set once at construction; unlike the celebrate design, it is not reset per layout.
        maxFontHeight = 1f / 40f
        val rect = border
        rect.setTop(0.1f)
        rect.setLeft(0.1f)
        rect.setBottom(0.1f)
        rect.setRight(0.1f)
    }
    /**
     * The uppercase step runs after the inherited transform, and toUpperCase uses the default
     * locale's rules.
     */
    protected override fun transformText(inputText: String): String = super.transformText(inputText).toUpperCase()

    /**
     * The preset list is fetched on each draw, and the draws follow the seed from seedSource.
     */
    private val effects = attachSeed(RandomArrayItem { EffectPreset.all() }, seedSource)

    override fun generateLayout(
        text: String,
        width: Float
    ): TextLayout {
        this.petitSeen = false
        return super.generateLayout(text, width)
    }

    // Only the first script font of a layout stays, later ones are replaced.
    protected override fun pickFont(index: Int, words: Words): FontAsset {
        val fontAsset = super.pickFont(index, words)
        if (fontAsset.id == "imgly_font_petit_formal_script") {
            return if (petitSeen) {
                requireAsset(assetSource, FontAsset::class, "imgly_font_bungee_inline")
            } else {
                petitSeen = true
                fontAsset
            }
        }
        return fontAsset
    }

    /**
     * Each call consumes one draw from the seeded picker.
     */
    protected override fun effect(): Effect? = effects.next()

    protected override fun generateLine(
        words: Words,
        index: Int,
        width: Float,
        attributes: LineAttributes
    ): Line {
        val fontId = attributes.font.id
        val dataWords =
            if (fontId == "imgly_font_petit_formal_script") {
                words.capitalized()
            } else {
                words
            }

        return TextLine(dataWords, width, attributes)
    }

    @Suppress("unused")
    companion object {
        @SuppressLint("ParcelClassLoader")
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignEqualWidth> {
            override fun createFromParcel(source: Parcel) = TextDesignEqualWidth(source)
            override fun newArray(size: Int): Array<TextDesignEqualWidth?> = arrayOfNulls(size)
        }
        const val IDENTIFIER = "imgly_text_design_equal_width"
        private val DEFAULT_FONTS = listOf(
            "imgly_font_ultra",
            "imgly_font_bungee_inline",
            "imgly_font_petit_formal_script"
        )
    }

    constructor(parcel: Parcel) : super(parcel)
}

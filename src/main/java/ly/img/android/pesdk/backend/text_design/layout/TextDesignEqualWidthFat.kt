/*
 * A variant of the equal-width design that uses only the ultra font, has no border and returns no
 * effect. It keeps the uppercase text, the 1/40 font height and the per-layout script-font rule of
 * its parent.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import texteffects.Effect

open class TextDesignEqualWidthFat : TextDesignEqualWidth {

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    @Suppress("ConvertSecondaryConstructorToPrimary")
    constructor() : this(
        IDENTIFIER,
        DEFAULT_FONTS
    )

    init {
        // The parent's init block runs first, so this overwrites the 0.1 border it set.
        border.set(0f, 0f, 0f, 0f)
    }

    // Never assigned, so this design has no effect.
    private var effects: Effect? = null

    /**
     * The parent's effects picker is private to it, so this field shadows nothing, and overriding
     * effect() stops that picker from being drawn.
     */
    protected override fun effect(): Effect? = effects

    @Suppress("unused")
    companion object {
        @SuppressLint("ParcelClassLoader")
        @JvmField
        val CREATOR = object : Parcelable.Creator<TextDesignEqualWidthFat> {
            override fun createFromParcel(source: Parcel) = TextDesignEqualWidthFat(source)
            override fun newArray(size: Int): Array<TextDesignEqualWidthFat?> = arrayOfNulls(size)
        }
        const val IDENTIFIER = "imgly_text_design_equal_width_fat"
        private val DEFAULT_FONTS = listOf(
            "imgly_font_ultra"
        )
    }

    constructor(parcel: Parcel) : super(parcel)
}

/*
 * Variant of TextDesignMasked that draws every row over a badge mask chosen by its own rowType
 * option and always centers the text, so the inherited alignment option has no effect on its rows.
 * createRow builds the ImageMaskedRow from the selected RowType and makes it square. It registers
 * its own enabled option next to the parent's one, and only its own is read here.
 */
package ly.img.android.pesdk.backend.text_design.layout

import Yd.s_2
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import attributes.TextAttributes
import imagerows.ImageMaskedRow
import options.BooleanOption
import options.ListOption
import options.registerOption
import rows.TextDesignRow
import words.Words

/**
 * This sub class of [TextDesignMasked] lays out its rows over one of the badge row types.
 */
open class TextDesignMaskedBadge : TextDesignMasked {

    /**
     * Option holding the selected badge row type.
     */
    private val rowType: ListOption<TextDesignMasked.RowType> = registerOption(ListOption { ROW_TYPES }, optionList)

    /**
     * Boolean option that is passed on to every created row.
     */
    private val enabled: BooleanOption = registerOption(BooleanOption(), optionList)

    /**
     * Replaces the parent's createRow entirely, so isSizeToFitContent and minimumHeightRatio are
     * not consulted and each row is square.
     */
    override fun createRow(
        words: Words,
        index: Int, width: Float,
        attributes: TextAttributes
    ): TextDesignRow {
        // The option value is read once per row; the local name shadows the option field, hence
        // the explicit this.
        val rowType: TextDesignMasked.RowType = this.rowType.value

        attributes.alignment = Paint.Align.CENTER


        // maskMinimumBounds is 0.9 here instead of the parent's 0.7, and fixedPaddingItems144 is
        // not passed, so ImageMaskedRow's own default applies.
        val layoutText =
            ImageMaskedRow(
                words = words,
                width = width,
                style = attributes,
                maskImageSource = rowType.image,
                mask = rowType.getScaledRelativeInsets(width),
                textPadding = rowType.capInsets,
                targetColor = -0x1,
                maskMinimumBounds = 0.9f,
            )
        // A width of 300 gives a height of 300, whatever height ImageMaskedRow computed.
        layoutText.size.height = layoutText.size.width
        layoutText.enabled = enabled.value
        return layoutText
    }

    constructor() : this(DEFAULT_IDENTIFIER2, DEFAULT_FONTS2)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    constructor(parcel: Parcel) : super(parcel)

    companion object TextDesignMaskedBadgeCompanion {
        @JvmField
        val DEFAULT_IDENTIFIER2: String = "imgly_text_design_masked_badge"
        private val DEFAULT_FONTS2: List<String> = listOf("imgly_font_campton_bold")

        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignMaskedBadge> = object : Parcelable.Creator<TextDesignMaskedBadge> {
            override fun createFromParcel(source: Parcel): TextDesignMaskedBadge {
                return TextDesignMaskedBadge(source)
            }

            override fun newArray(size: Int): Array<TextDesignMaskedBadge?> {
                return arrayOfNulls(size)
            }
        }

        // The choices offered by the rowType option, built from the four badge presets of
        // TextDesignMasked.RowType.
        private val ROW_TYPES: List<TextDesignMasked.RowType> = s_2.o(
            TextDesignMasked.RowType.badge1,
            TextDesignMasked.RowType.badge2,
            TextDesignMasked.RowType.badge3,
            TextDesignMasked.RowType.badge4
        )
    }
}

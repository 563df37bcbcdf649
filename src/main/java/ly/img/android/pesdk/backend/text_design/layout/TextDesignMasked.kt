/*
 * Lays text out over a mask image. processText lowercases the input, arrangeLines folds all lines
 * into one Words entry, and createRow turns each entry into an ImageMaskedRow whose mask image,
 * insets and padding come from a RowType. createRows then makes the first row square again when
 * isSizeToFitContent is true. The alignment and enabled options are registered into optionList
 * while the object is built, and they are read on each createRow call, so a change only takes
 * effect when rows are created again. RowType's companion builds a fixed set of mask presets once
 * and hands out the same shared instances through read-only properties.
 */
package ly.img.android.pesdk.backend.text_design.layout

import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import attributes.TextAttributes
import imagerows.ImageMaskedRow
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.text_design.R
import options.ArrayOption
import options.BooleanOption
import options.registerOption
import rows.TextDesignRow
import words.Words
import java.util.Locale

/**
 * This [TextDesign] lays out its text over image masks.
 */
open class TextDesignMasked : TextDesign {

    /**
     * Default construction delegates to the identifier and fonts constructor with the companion
     * defaults, so an instance built this way uses the identifier imgly_text_design_masked and a
     * single font.
     */
    constructor() : this(DEFAULT_IDENTIFIER, DEFAULT_FONTS)

    /**
     * Used by CREATOR to rebuild an instance from a Parcel; all restoring is left to the
     * TextDesign superclass.
     */
    constructor(parcel: Parcel) : super(parcel)

    constructor(identifier: String, fonts: List<String>) : super(identifier, fonts)

    /**
     * Whether every row is sized to fit its content. If not, the row height is at least
     * [RowType.minimumHeightRatio] times its width.
     */
    protected open val isSizeToFitContent: Boolean
        get() = true

    /**
     * Option holding the selected [alignment][android.graphics.Paint.Align], chosen from left, center and right.
     */
    val alignmentOption: ArrayOption<Paint.Align> = registerOption(ArrayOption { ALIGNMENTS }, optionList)

    /**
     * Boolean option that is passed on to every created row.
     */
    private val enabled: BooleanOption = registerOption(BooleanOption(), optionList)

    override fun processText(inputText: String): String {
        return super.processText(inputText).lowercase(Locale.getDefault())
    }

    /**
     * Builds a single Words by passing 1 and a lambda that ignores its argument, however many
     * lines come in; with input lines [a, b] and [c] the produced text is "a b\nc", and an empty
     * input still yields one Words holding an empty string.
     */
    override fun arrangeLines(inputLines: ArrayList<Words>): ArrayList<Words> {
        // All lines are merged into a single row, lines separated by line breaks.
        return arrayListOf(
            Words(
                1
            ) { _ -> inputLines.joinToString("\n") { words -> words.joinToString(" ") } }
        )
    }

    /**
     * Every row uses the blackBackground preset, whatever its index is; the preset's relative
     * insets are scaled by the row width through getScaledRelativeInsets before they are handed to
     * the row.
     */
    override fun createRow(
        words: Words,
        index: Int, width: Float,
        attributes: TextAttributes
    ): TextDesignRow {
        val rowType: RowType = RowType.blackBackground
        // This mutates the caller's TextAttributes before it reaches ImageMaskedRow, so the
        // alignment from defaultAlignment (by default the alignmentOption value) replaces whatever
        // alignment was passed in; subclasses can override defaultAlignment to change it.
        attributes.alignment = this.defaultAlignment

        // The mask image, mask insets and text padding all come from the chosen RowType;
        // blackBackground sets no capInsets, so its text padding is the default Rect of the data
        // class.
        val layoutText: ImageMaskedRow = ImageMaskedRow(
            words = words,
            width = width,
            style = attributes,
            maskImageSource = rowType.image,
            mask = rowType.getScaledRelativeInsets(width),
            textPadding = rowType.capInsets,
            targetColor = -0x1,
            fixedPaddingItems144 = 0.0f,
            maskMinimumBounds = 0.7f,
        )
        // When sizing to content, the row is made square and the height that ImageMaskedRow
        // computed is discarded; a width of 400 gives a height of 400.
        if (this.isSizeToFitContent) {
            layoutText.size.height = layoutText.size.width
        } else {
            // Otherwise the height is only raised, never lowered: with width 400 and a ratio of
            // 0.7, a computed height of 200 becomes 280 while 320 stays 320; blackBackground's
            // ratio is 0, so for it the computed height is kept unless it is negative.
            layoutText.size.height = layoutText.size.height.coerceAtLeast(
                layoutText.size.width * rowType.minimumHeightRatio
            )
        }
        // The option is read at creation time, so rows created earlier keep the value they were
        // given.
        layoutText.enabled = this.enabled.value

        return layoutText

    }

    /**
     * Lets the superclass build the rows, then sets the first row square again when
     * isSizeToFitContent is true, so for that row any height the superclass left after createRow
     * is replaced.
     */
    override fun createRows(lines: ArrayList<Words>, width: Float): List<TextDesignRow> {
        val list: List<TextDesignRow> = super.createRows(lines, width)

        // The first row is sized to its content as well.
        val top: TextDesignRow? = list.firstOrNull()
        // An empty list has no first row and is returned unchanged.
        if (top != null && this.isSizeToFitContent) {
            top.size.height = top.size.width
        }

        return list
    }

    /**
     * Defines the mask image and insets used for a row of a [TextDesignMasked].
     */
    data class RowType(
        val image: ImageSource,
        val minimumHeightRatio: Float = 0f,
        val sizeToFitContent: Boolean = true,
        val capInsets: Rect = Rect(),
        val relativeInsets: MultiRect
    ) {

        /**
         * @return a new [MultiRect] holding the relative insets scaled by [scale]
         */
        fun getScaledRelativeInsets(scale: Float): MultiRect {
            // scaleSize is called on the MultiRect returned by MultiRect.obtain(relativeInsets),
            // not on the stored relativeInsets field, so each call works on the obtained instance.
            return MultiRect.obtain(relativeInsets).scaleSize(scale)
        }

        /**
         * The presets are declared without initializers and assigned exactly once in the init
         * block below; the public properties only read them, so every caller shares the same
         * RowType and MultiRect instances.
         */
        companion object {
            private val BLACK_BACKGROUND: RowType
            private val BADGE1: RowType
            private val BADGE2: RowType
            private val BADGE3: RowType
            private val BADGE4: RowType
            private val SPEECH_BUBBLE_SMALL2: RowType
            private val SPEECH_BUBBLE3: RowType
            private val SPEECH_BUBBLE_SMALL: RowType
            private val SPEECH_BUBBLE4: RowType
            private val SPEECH_BUBBLE5: RowType
            private val WATERCOLOR_01: RowType
            private val WATERCOLOR_02: RowType
            private val WATERCOLOR_03: RowType

            val blackBackground: RowType
                get() = BLACK_BACKGROUND
            val badge1: RowType
                get() = BADGE1
            val badge2: RowType
                get() = BADGE2
            val badge3: RowType
                get() = BADGE3
            val badge4: RowType
                get() = BADGE4
            val speechBubbleSmall2: RowType
                get() = SPEECH_BUBBLE_SMALL2

            val speechBubble3: RowType
                get() = SPEECH_BUBBLE3

            val speechBubbleSmall: RowType
                get() = SPEECH_BUBBLE_SMALL

            val speechBubble4: RowType
                get() = SPEECH_BUBBLE4

            val speechBubble5: RowType
                get() = SPEECH_BUBBLE5

            val watercolor01: RowType
                get() = WATERCOLOR_01

            val watercolor02: RowType
                get() = WATERCOLOR_02

            val watercolor03: RowType
                get() = WATERCOLOR_03

            /**
             * Runs once, when the companion is first used, creating one ImageSource from a
             * drawable resource and one MultiRect of relative insets for each preset.
             */
            init {

                BLACK_BACKGROUND = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_black_background),
                    relativeInsets = MultiRect.obtain().apply {
                        top = 0.10000000149011612f
                        left = 0.10000000149011612f
                        right = 0.10000000149011612f
                        bottom = 0.10000000149011612f
                    })
                // The four badge presets have identical insets and differ only in their drawable.
                BADGE1 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_badge1),
                    relativeInsets = MultiRect.obtain().apply {
                        top = 0.30000001f
                        left = 0.18f
                        right = 0.18f
                        bottom = 0.2f
                    })
                BADGE2 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_badge2),
                    relativeInsets = MultiRect.obtain().apply {
                        top = 0.30000001f
                        left = 0.18f
                        right = 0.18f
                        bottom = 0.2f
                    })
                BADGE3 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_badge3),
                    relativeInsets = MultiRect.obtain().apply {
                        top = 0.30000001f
                        left = 0.18f
                        right = 0.18f
                        bottom = 0.2f
                    })
                BADGE4 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_badge4),
                    relativeInsets = MultiRect.obtain().apply {
                        top = 0.30000001f
                        left = 0.18f
                        right = 0.18f
                        bottom = 0.2f
                    })
                // Unlike the other presets, this one and SPEECH_BUBBLE3 set capInsets, which
                // createRow passes on as the text padding.
                SPEECH_BUBBLE_SMALL2 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble_small2),
                    capInsets = Rect(171, 57, 51, 123),
                    relativeInsets = MultiRect.obtain().apply {
                        top = 0.039999999f
                        left = 0.07f
                        right = 0.07f
                        bottom = 0.12f
                    })
                SPEECH_BUBBLE3 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble3),
                    capInsets = Rect(105, 6, 15, 87),
                    relativeInsets = MultiRect.obtain().apply {
                        top = 0.039999999f
                        left = 0.07f
                        right = 0.07f
                        bottom = 0.12f
                    })
                // This preset, SPEECH_BUBBLE4 and the three watercolor presets set a
                // minimumHeightRatio of 0.7, which only matters when isSizeToFitContent is false.
                SPEECH_BUBBLE_SMALL = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble_small),
                    minimumHeightRatio = 0.7f,
                    relativeInsets = MultiRect.obtain().apply {
                        top = 0.168f
                        left = 0.164f
                        right = 0.164f
                        bottom = 0.227f
                    })
                SPEECH_BUBBLE4 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble4),
                    minimumHeightRatio = 0.7f,
                    relativeInsets = MultiRect.obtain().apply {
                        top = 0.124800232f
                        left = 0.2f
                        right = 0.2f
                        bottom = 0.29120052f
                    })
                SPEECH_BUBBLE5 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_speech_bubble5),
                    relativeInsets = MultiRect.obtain().apply {
                        top = 0.28f
                        left = 0.27f
                        right = 0.27f
                        bottom = 0.45f
                    })
                WATERCOLOR_01 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_watercolor_01),
                    minimumHeightRatio = 0.7f,
                    relativeInsets = MultiRect.obtain().apply {
                        top = 0.2f
                        left = 0.25f
                        right = 0.25f
                        bottom = 0.2f
                    })
                WATERCOLOR_02 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_watercolor_02),
                    minimumHeightRatio = 0.7f,
                    relativeInsets = MultiRect.obtain().apply {
                        top = 0.08f
                        left = 0.25f
                        right = 0.25f
                        bottom = 0.3f
                    })
                WATERCOLOR_03 = RowType(
                    image = ImageSource.create(R.drawable.imgly_text_design_asset_watercolor_03),
                    minimumHeightRatio = 0.7f,
                    relativeInsets = MultiRect.obtain().apply {
                        top = 0.1f
                        left = 0.2f
                        right = 0.2f
                        bottom = 0.15f
                    })
            }
        }
    }

    companion object TextDesignMaskedCompanion {
        /**
         * Identifier of [TextDesignMasked]
         */
        @JvmField
        val DEFAULT_IDENTIFIER = "imgly_text_design_masked"

        /**
         * Default font list of [TextDesignMasked]
         */
        private val DEFAULT_FONTS = listOf("imgly_font_galano_grotesque_bold")

        /**
         * Creates a [TextDesignMasked] from a [Parcel]
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TextDesignMasked> =
            object : Parcelable.Creator<TextDesignMasked> {
                // Builds the base TextDesignMasked; TextDesignMaskedBadge declares its own CREATOR
                // so that it is restored as its own type.
                override fun createFromParcel(source: Parcel): TextDesignMasked {
                    return TextDesignMasked(source)
                }

                // Only allocates the array; its slots stay null until the caller fills them.
                override fun newArray(size: Int): Array<TextDesignMasked?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * This array contains all possible alignments of this Design
         */
        private val ALIGNMENTS = arrayOf(Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT)
    }

    /**
     * The alignment applied to every row, which is the current value of [alignmentOption].
     */
    protected open val defaultAlignment: Paint.Align
        get() = alignmentOption.value

}

/*
 * Records which editing features were used and turns that record into event parameters. A Builder
 * starts with every flag off, and each with-call switches one on. build freezes the flags into an
 * instance, whose buildParams emits one parameter per feature that is on, in a fixed order.
 */
package analytics2

/**
 * The private constructor means instances come only from Builder.build.
 */
internal class StickerUsage private constructor(
    private val isTextUsed: Boolean,
    private val isTextBorderUsed: Boolean,
    private val isBrushUsed: Boolean,
    private val isObdeNexUsed: Boolean,
    private val isDecoStickerUsed: Boolean,
    private val isFilterUsed: Boolean,
    private val isAdjustmentUsed: Boolean,
    private val isShapeUsed: Boolean,
    private val isIllustUsed: Boolean,
    private val isPhotoUsed: Boolean,
) {
    /**
     * Features left off add nothing, so a build with no with-calls yields an empty list.
     * withPhoto().withText() yields is_text_used then is_photo_used, because the order follows
     * these checks and not the order of the calls.
     */
    fun buildParams(): List<EventParam> =
        buildList {
            if (isTextUsed) add(CustomParam("is_text_used", true))
            if (isTextBorderUsed) add(CustomParam("is_text_border_used", true))
            if (isBrushUsed) add(CustomParam("is_brush_used", true))
            if (isObdeNexUsed) add(CustomParam("is_obdenex_used", true))
            if (isDecoStickerUsed) add(CustomParam("is_decosticker_used", true))
            if (isFilterUsed) add(CustomParam("is_filter_used", true))
            if (isAdjustmentUsed) add(CustomParam("is_adjustment_used", true))
            if (isShapeUsed) add(CustomParam("is_shape_used", true))
            if (isIllustUsed) add(CustomParam("is_illust_used", true))
            if (isPhotoUsed) add(CustomParam("is_photo_used", true))
        }

    /**
     * Flags can only be turned on: there is no way to clear one, and repeating a with-call changes
     * nothing.
     */
    class Builder {
        private var isTextUsed: Boolean = false
        private var isTextBorderUsed: Boolean = false
        private var isBrushUsed: Boolean = false
        private var isObdeNexUsed: Boolean = false
        private var isDecoStickerUsed: Boolean = false
        private var isFilterUsed: Boolean = false
        private var isAdjustmentUsed: Boolean = false
        private var isShapeUsed: Boolean = false
        private var isIllustUsed: Boolean = false
        private var isPhotoUsed: Boolean = false

        fun withText() = apply { isTextUsed = true }
        fun withTextBorder() = apply { isTextBorderUsed = true }
        fun withBrush() = apply { isBrushUsed = true }
        fun withObdeNex() = apply { isObdeNexUsed = true }
        fun withDecoSticker() = apply { isDecoStickerUsed = true }
        fun withFilter() = apply { isFilterUsed = true }
        fun withAdjustment() = apply { isAdjustmentUsed = true }
        fun withShape() = apply { isShapeUsed = true }
        fun withIllust() = apply { isIllustUsed = true }
        fun withPhoto() = apply { isPhotoUsed = true }

        /**
         * Passes the current flag values, so later with-calls on the same builder do not alter an
         * instance already built.
         */
        fun build() = StickerUsage(
            isTextUsed,
            isTextBorderUsed,
            isBrushUsed,
            isObdeNexUsed,
            isDecoStickerUsed,
            isFilterUsed,
            isAdjustmentUsed,
            isShapeUsed,
            isIllustUsed,
            isPhotoUsed,
        )
    }

    companion object
}

package app.sticker.editor2

object ProjectAspectRatio {
    // Height-to-width ratio of the editor area, matching sizeSpec.
    fun aspectRatio(isAnimatedStickerEditor: Boolean): Float {
        return if (isAnimatedStickerEditor) {
            // Reduces to 32/27 (about 1.185), the same as the 320:270 height-to-width in sizeSpec.
            // Change both together.
            2560f / 2160f
        } else {
            // 7/6 (about 1.167), equal to 350:300 in sizeSpec.
            350f / 300f
        }
    }

    // Dimension ratio in ConstraintLayout's "w,width:height" form.
    fun sizeSpec(isAnimatedStickerEditor: Boolean): String {
        return if (isAnimatedStickerEditor) {
            "w,270:320"
        } else {
            "w,300:350"
        }
    }
}

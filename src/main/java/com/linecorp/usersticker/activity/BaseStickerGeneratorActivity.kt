package com.linecorp.usersticker.activity

import android.content.Intent
import com.linecorp.caldanor.model.StickerImage

/** Base of the screens that make stickers into a folder: they hand the stickers made back to their caller. */
abstract class BaseStickerGeneratorActivity : BaseStickerActivity() {

    fun finishWithGeneratedStickers(stickerImages: List<StickerImage>) {
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_GENERATED_STICKER_IMAGES, ArrayList(stickerImages)))
        finish()
    }

    companion object {
        const val EXTRA_GENERATED_STICKER_IMAGES = "generatedStickerImages"
    }
}

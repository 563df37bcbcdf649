/*
 * Adapts the avatar sticker generator activity to the Activity Result API. The input folder is
 * sent as an Intent extra, and the result is read back as a parcelable list that the activity puts
 * under BaseStickerGeneratorActivity's extra key.
 */
package com.linecorp.usersticker.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.IntentCompat
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.usersticker.activity.AvatarStickerGeneratorActivity
import com.linecorp.usersticker.activity.BaseStickerGeneratorActivity
import javax.inject.Inject

/** Opens the avatar sticker generator for a folder; the result is the stickers it saved there (none when cancelled). */
internal class AvatarStickerGeneratorContract @Inject constructor() : ActivityResultContract<LanviLio, List<StickerImage>>() {

    /**
     * The activity must read the folder back under this same "lanviLio" key.
     */
    override fun createIntent(context: Context, input: LanviLio): Intent =
        Intent(context, AvatarStickerGeneratorActivity::class.java).putExtra("lanviLio", input)

    /**
     * A result code other than RESULT_OK, a null intent or a missing extra all end in an empty
     * list, so the caller never gets null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): List<StickerImage> =
        intent?.takeIf { resultCode == Activity.RESULT_OK }?.let {
            // IntentCompat picks the typed getter that fits the running API level.
            IntentCompat.getParcelableArrayListExtra(it, BaseStickerGeneratorActivity.EXTRA_GENERATED_STICKER_IMAGES, StickerImage::class.java)
        }.orEmpty()
}

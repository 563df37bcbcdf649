package com.linecorp.usersticker.usecase

import android.graphics.Bitmap
import app.sticker.usecase.SaveBitmapAsStickerImageUseCase
import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.usersticker.exception.AvatarStorageException
import kotlinx.coroutines.CancellationException

/** Stores generated avatar stickers in their folder, as the app stores any image made into stickers. */
class SaveAvatarStickerImageUseCase(private val saveBitmapAsStickerImage: SaveBitmapAsStickerImageUseCase) {

    suspend operator fun invoke(lanviLio: LanviLio, images: List<Bitmap>): List<StickerImage> =
        try {
            saveBitmapAsStickerImage(lanviLio, images, null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw AvatarStorageException(e)
        }
}

/*
 * Turns avatar poses or a server sticker set into Bitmaps. Each sticker takes two calls: the
 * avatar server returns a rendered sticker's URL, then the image bytes are downloaded from it and
 * decoded. The work runs on the injected IO dispatcher, and network failures are rethrown as
 * AvatarNetworkException so callers can tell them from other errors.
 */
package com.linecorp.usersticker.usecase

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.network.ApiException
import com.linecorp.caldanor.model.AvatarPose
import com.linecorp.caldanor.model.AvatarStickerImgMeta
import com.linecorp.caldanor.network.service.CaldaNorService
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import com.linecorp.usersticker.exception.AvatarNetworkException
import com.linecorp.usersticker.exception.resultOrThrow
import com.linecorp.usersticker.network.request.RequestBodyForGetAvatarStickerUrl
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.rx3.await
import kotlinx.coroutines.withContext

/**
 * Makes avatar sticker images: the avatar server renders a sticker with the avatar and gives its
 * URL, and the image is downloaded from there.
 */
class AvatarStickerGenerator(
    private val caldaNorService: CaldaNorService,
    private val suspendableCaldaNorService: SuspendableCaldaNorService,
    private val ioDispatcher: CoroutineDispatcher,
) {
    /**
     * One sticker for one pose, using the pose's avatar, package, version and sticker id.
     */
    suspend operator fun invoke(avatarPose: AvatarPose): Bitmap = with(avatarPose) {
        generate(RequestBodyForGetAvatarStickerUrl(avatarId, packageId, stickerVersion, stickerId))
    }

    /**
     * Stickers are generated one after another, in stickerIds order; the first failure aborts the
     * rest, so there is no partial list. Empty stickerIds gives an empty list.
     */
    suspend operator fun invoke(avatarId: String, meta: AvatarStickerImgMeta): List<Bitmap> =
        meta.stickerIds.map { generate(RequestBodyForGetAvatarStickerUrl(avatarId, meta.packageId, meta.stickerVersion, it)) }

    private suspend fun generate(body: RequestBodyForGetAvatarStickerUrl): Bitmap = withContext(ioDispatcher) {
        try {
            val stickerUrl = caldaNorService.getAvatarStickerUrl(body).await().resultOrThrow().stickerUrl
            val bytes = suspendableCaldaNorService.getImage(stickerUrl).bytes()
            // decodeByteArray returns null for bytes that are not an image; requireNotNull turns
            // that into an IllegalArgumentException naming the URL. It is not caught below, so it
            // propagates as is.
            requireNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size)) { "not an image: $stickerUrl" }
        } catch (e: IOException) {
            // Any I/O failure in the URL request or the download counts as a network error.
            throw AvatarNetworkException(e)
        } catch (e: ApiException) {
            // Only NETWORK-kind API errors are wrapped; other API errors are rethrown unchanged.
            throw if (e.kind == ApiException.ErrorKind.NETWORK) AvatarNetworkException(e) else e
        }
    }
}

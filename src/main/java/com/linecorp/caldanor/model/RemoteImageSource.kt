/*
 * An ImageSource that fetches its image through Coil only when getBitmap is called, and records
 * progress in downloadStatus. getBitmap sets DOWNLOADING, runs a blocking Coil request with an
 * error placeholder, then sets DOWNLOADED or DOWNLOAD_FAILED. A failure still returns a bitmap:
 * the placeholder, either decoded from resources or drawn from Coil's error drawable.
 */
package com.linecorp.caldanor.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import coil.Coil
import coil.executeBlocking
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import logging.Logger2
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.constant.DrawableState
import resource.ImageResources

class RemoteImageSource(
    uri: Uri
) : ImageSource(uri) {

    /**
     * Only getBitmap changes this. It stays NOT_STARTED until the first call, and every call
     * starts again at DOWNLOADING.
     */
    var downloadStatus: DownloadStatus =
        DownloadStatus.NOT_STARTED
        private set

    enum class DownloadStatus {

        NOT_STARTED, DOWNLOADING, DOWNLOADED, DOWNLOAD_FAILED

    }

    val isDownloaded: Boolean
        get() = (downloadStatus == DownloadStatus.DOWNLOADED)

    val isDownloading: Boolean
        get() = (downloadStatus == DownloadStatus.DOWNLOADING)

    // override functions
    override fun getBitmap(
        boundsWidth: Int,
        boundsHeight: Int,
        fitIntoBounds: Boolean,
        state: DrawableState?,
    ): Bitmap? {
        downloadStatus = DownloadStatus.DOWNLOADING
        // allowHardware(false) gives a software bitmap that can be copied. error() sets the
        // drawable that Coil returns in ErrorResult.
        val result = ImageRequest.Builder(context).data(uri).allowHardware(false).apply {
            error(
                ImageResources.errorImage
            )
        }.build().run {
            Coil.imageLoader(context).executeBlocking(this)
        }
        return when (result) {
            is SuccessResult -> {
                val bitmap =
                    (result.drawable as? BitmapDrawable)?.bitmap
                if (bitmap != null) {
                    downloadStatus = DownloadStatus.DOWNLOADED
                    // Returns an immutable copy and uses ARGB_8888 when the source bitmap reports
                    // no config.
                    bitmap.copy(
                        bitmap.config ?: Bitmap.Config.ARGB_8888,
                        false,
                    )
                } else {
                    Logger2.warn(
                        "Succeed to request remote image but failed to get the bitmap. (uri = $uri)"
                    )
                    downloadStatus = DownloadStatus.DOWNLOAD_FAILED
                    // A success without a BitmapDrawable counts as a failure, so the error image
                    // is decoded straight from resources.
                    BitmapFactory.decodeResource(
                        ImageSource.getResources(), ImageResources.errorImage
                    )
                }
            }

            is ErrorResult -> {
                Logger2.error(
                    result.throwable, "Failed to request remote image (uri = $uri)"
                )
                downloadStatus = DownloadStatus.DOWNLOAD_FAILED
                // Relies on the error() placeholder set above. requireNotNull throws
                // IllegalArgumentException if Coil returns no drawable.
                requireNotNull(result.drawable).toBitmap()
            }
        }
    }

    /**
     * Draws the drawable at its intrinsic size into a new ARGB_8888 bitmap. An intrinsic size of
     * -1 or 0 makes createBitmap throw.
     */
    private fun Drawable.toBitmap(): Bitmap =
        Bitmap.createBitmap(
            intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888
        ).let { bitmap ->
            Canvas(bitmap).run {
                // width and height belong to the Canvas, which match the bitmap's size.
                setBounds(
                    0, 0, width, height
                )
                draw(this)
            }
            bitmap
        }
}

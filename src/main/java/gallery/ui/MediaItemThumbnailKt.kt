/*
 * Builds a Coil image request for a media item's content URI and hands it to AsyncImage. The
 * decoder is chosen by the item's type: a video frame decoder running on the Default dispatcher
 * for videos, and the bitmap decoder for everything else, including null.
 */
package gallery.ui

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import coil.compose.AsyncImage
import coil.decode.BitmapFactoryDecoder
import coil.decode.VideoFrameDecoder
import coil.request.ImageRequest
import kotlinx.coroutines.Dispatchers
import app.mediapicker.MediaModels

/**
 * The thumbnail of one media item, cropped to fill its bounds. A video shows one of its frames.
 */
@Composable
fun MediaItemThumbnail(item: MediaModels.MediaItem?, modifier: Modifier = Modifier) {
    val context: Context = LocalContext.current
    // A null item gives null data, so the request has nothing to load.
    val requestBuilder = ImageRequest.Builder(context).data(item?.contentUri)
    // Only VideoItem takes this branch, and its frame decoding runs on Dispatchers.Default.
    if (item is MediaModels.MediaItem.VideoItem) {
        requestBuilder.decoderFactory(VideoFrameDecoder.Factory())
        requestBuilder.decoderDispatcher(Dispatchers.Default)
    } else {
        // Every other item, null included, is decoded with Android's BitmapFactory.
        requestBuilder.decoderFactory(BitmapFactoryDecoder.Factory())
    }
    // crossfade(true) fades the image in once it has loaded.
    val request = requestBuilder.crossfade(true).build()
    // A plain color stands in for the image in the layout preview
    val colorPainter = if (LocalInspectionMode.current) ColorPainter(Color.Yellow) else null
    // fillMaxSize is appended to the caller's modifier, and Crop scales the image to cover those
    // bounds, trimming whatever overflows.
    AsyncImage(
        model = request,
        contentDescription = null,
        modifier = modifier.fillMaxSize(),
        placeholder = colorPainter,
        contentScale = ContentScale.Crop,
    )
}

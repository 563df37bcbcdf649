/*
 * Coroutine wrappers around Generator: StickerGenerator builds a Generator inside withContext, and
 * generateBitmap wraps the source and mask bitmaps as MPImage, runs generation with a style code
 * and level, and extracts the result back into a Bitmap. Both run on Dispatchers.Default unless
 * another dispatcher is passed in.
 */
package imagegen

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.google.mediapipe.framework.image.BitmapExtractor
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.framework.image.MPImage

/**
 * Kotlin-friendly helpers for generating stickers and images with coroutine support.
 */
suspend fun StickerGenerator(
    context: Context,
    request: Generator.Options,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
): Generator = withContext(dispatcher) {
    // Any exception thrown by create propagates out of withContext to the caller.
    Generator.create(context, request)
}

fun Bitmap.buildImage(): MPImage = BitmapImageBuilder(this).build()

/**
 * The annotation lets Java callers see this exception, and generateBitmap does not catch it.
 */
@Throws(IllegalArgumentException::class)
fun MPImage.extractBitmap(): Bitmap = BitmapExtractor.extract(this)

suspend fun generateBitmap(
    generator: Generator,
    sourceBitmap: Bitmap,
    maskBitmap: Bitmap,
    style: ArtStyle,
    level: Int,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
): Bitmap = withContext(dispatcher) {
    val baseSticker = sourceBitmap.buildImage()
    val maskSticker = maskBitmap.buildImage()
    // The style is sent as its integer value, e.g. CUBISM sends 4, and level is passed through
    // unchanged.
    val outputSticker = generator.generate(baseSticker, maskSticker, style.value, level)
    outputSticker.extractBitmap()
}

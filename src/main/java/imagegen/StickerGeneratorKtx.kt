package imagegen

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import mi.c_2
import mi.d_2
import mi.i_2

/**
 * Kotlin-friendly helpers for generating stickers and images with coroutine support.
 */
suspend fun StickerGenerator(
    context: Context,
    request: Generator.Options,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
): Generator = withContext(dispatcher) {
    // Creation runs on the given dispatcher, Default unless the caller overrides it.
    Generator.create(context, request)
}

fun Bitmap.buildImage(): i_2 = d_2(this).a()

@Throws(IllegalArgumentException::class)
fun i_2.extractBitmap(): Bitmap = c_2.a(this)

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
    // Both bitmaps are converted first; the style goes in as its int value, level unchanged.
    val outputSticker = generator.generate(baseSticker, maskSticker, style.value, level)
    // Declared to throw IllegalArgumentException, which propagates out of generateBitmap.
    outputSticker.extractBitmap()
}

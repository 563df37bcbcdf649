package zenretia

import android.graphics.Bitmap
import android.net.Uri
import app.sticker.tempfile.TempFileManager
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Keeps the AI screens' images (the chosen object's mask, the generated sticker) as PNG files in
 * the AI folder of [tempFileManager]; a file of the same name is overwritten.
 */
class ZenreTiaTempFileManager(
    private val tempFileManager: TempFileManager,
    private val ioDispatcher: CoroutineDispatcher,
) {
    suspend fun saveBitmap(bitmap: Bitmap, fileName: String): Result<Uri> = withContext(ioDispatcher) {
        runCatching {
            Uri.fromFile(File(tempFileManager.saveTempImage(bitmap, fileName, tempFileManager.zenreTiaImageDir)))
        }
    }
}

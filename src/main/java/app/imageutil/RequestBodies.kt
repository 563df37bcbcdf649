/*
 * Builds an OkHttp request body that reads a file, typed by the MIME type Android maps from the
 * path's extension.
 */
package app.imageutil

import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

@Throws(IOException::class)
fun createRequestBody(
    path: String,
): RequestBody {
    val inputFile = File(path)
    val extension = MimeTypeMap.getFileExtensionFromUrl(path)
    // An unknown extension or a MIME type that fails to parse ends in IOException.
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        ?.let { it.toMediaTypeOrNull() }
        ?.let { inputFile.asRequestBody(it) }
        ?: throw IOException("can't create upload file")
}

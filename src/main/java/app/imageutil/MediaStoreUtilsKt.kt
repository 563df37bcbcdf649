/*
 * Puts images into the shared MediaStore image collection. insertImageUri reserves an empty JPEG
 * entry for a camera picture in a StickerMakerCamera folder under Pictures, and deleteImageUri
 * removes such an entry again. saveStickerImagesToGallery works on the IO scheduler and, for each
 * source path, has copyFileToGallery pass writeToMediaStore a callback that streams the file into
 * a new PNG entry under Pictures/StickerMaker. writeToMediaStore always inserts the entry before
 * writing and drops it again when writing fails.
 */
package app.imageutil

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore

import app.extension.isSupportedPlatform
import app.lifecycle.SchedulerProvider

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream

import kotlinx.coroutines.withContext

/**
 * Only a row with type, time and location is created here, no image bytes; the result is the new
 * entry's URI, or null when the insert returns null.
 */
fun insertImageUri(contentResolver: ContentResolver): Uri? {
    val imageContentValues = ContentValues().apply {
        put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        // When isSupportedPlatform holds, the folder is given relative to the volume; otherwise
        // the full file path goes into the DATA column.
        if (isSupportedPlatform()) {
            put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                "${Environment.DIRECTORY_PICTURES}/StickerMakerCamera"
            )
        } else {
            val dir = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                ),
                "StickerMakerCamera"
            )
            // The name is the current time in milliseconds, as IMG_<millis>.jpg, so two calls in
            // the same millisecond produce the same path.
            val imageName = "IMG_${System.currentTimeMillis()}.jpg"
            val imagePath = "${dir.absolutePath}/$imageName"
            if (!dir.exists()) dir.mkdirs()

            put(MediaStore.MediaColumns.DATA, imagePath)
        }
    }

    // The collection is chosen by the same check as the location columns above, so both branches
    // stay matched.
    val collection = if (isSupportedPlatform()) {
        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    } else {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }
    return contentResolver.insert(collection, imageContentValues)
}

/**
 * Returns the number of rows removed, 0 when the URI matches no entry.
 */
fun deleteImageUri(contentResolver: ContentResolver, imageUri: Uri): Int {
    return contentResolver.delete(imageUri, null, null)
}

/**
 * Sticker PNGs use this folder, apart from the StickerMakerCamera folder of camera images.
 */
private fun getStickerDirectory(): String = "${Environment.DIRECTORY_PICTURES}/StickerMaker"

/**
 * Write to MediaStore using Path.
 */
private fun copyFileToGallery(
    context: Context,
    srcFilePath: String,
    outputFileName: String
) {
    val file = File(srcFilePath)
    // The source file is opened only inside the callback, after writeToMediaStore has inserted the
    // entry and opened its stream.
    writeToMediaStore(
        context,
        outputFileName,
        getStickerDirectory()
    ) { outputStream -> copyFileToStream(file, outputStream) }
}

/**
 * Copy a file to an output stream.
 */
private fun copyFileToStream(file: File, outputStream: OutputStream) {
    // use closes only the input stream; the output stream is closed by writeToMediaStore.
    FileInputStream(file).use { inputStream ->
        inputStream.copyTo(outputStream)
    }
}

/**
 * Save stamps to the device
 */
suspend fun saveStickerImagesToGallery(
    context: Context,
    images: List<String>
) {
    val scheduler = SchedulerProvider.instance
    withContext(scheduler.io()) {
        // Names use the 1-based position, so the third path becomes stamp-3-<now>.png; an
        // exception on one image stops the loop, and images copied before it stay saved.
        images.forEachIndexed { index, filePath ->
            copyFileToGallery(
                context = context,
                srcFilePath = filePath,
                outputFileName = "stamp-${index + 1}-${now()}.png"
            )
        }
    }
}

/**
 * Copy a file to MediaStore using the copyToOutputStream callback.
 */
private fun writeToMediaStore(
    context: Context,
    outputFileName: String,
    outputDirRelativePath: String,
    copyToOutputStream: (outputStream: OutputStream) -> Unit
) {
    val imageContentValues = ContentValues().apply {
        put(
            MediaStore.Images.Media.RELATIVE_PATH,
            outputDirRelativePath
        )
        put(MediaStore.Images.Media.DISPLAY_NAME, outputFileName)
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
    }

    val collection = MediaStore.Images.Media.getContentUri(
        MediaStore.VOLUME_EXTERNAL_PRIMARY
    )

    // Without a destination URI there is nothing to write to, so a null insert result becomes an
    // IOException.
    val destUri =
        context.contentResolver.insert(
            collection,
            imageContentValues
        )
            ?: throw IOException("Failed to insert image media content values and get the dest URI.")

    // A null output stream throws inside this try as well, so that case also deletes the
    // just-inserted entry.
    try {
        context.contentResolver
            .openOutputStream(destUri)
            ?.use { outputStream -> copyToOutputStream(outputStream) }
            ?: throw IOException("Failed to open output stream for file copying")
    } catch (e: Exception) {
        // Remove the incomplete media entry before rethrowing.
        context.contentResolver.delete(destUri, null, null)
        throw e
    }
}

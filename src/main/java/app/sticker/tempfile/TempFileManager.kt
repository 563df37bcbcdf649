/*
 * Manages the app's temporary storage under root: editor text files, project JSON, and PNG images
 * in tempDir or its subfolders. Sticker folders instead sit under the first external files
 * directory, falling back to internal filesDir. Directory getters create their folder each time
 * they are read, while the delete methods build paths directly so that deleting never recreates
 * the folder first. Suspend methods move their I/O onto Dispatchers.IO, and the other methods run
 * on the caller's thread. Most failures are logged and swallowed, but saveProjectFile and the
 * image-saving path let exceptions reach the caller.
 */
package app.sticker.tempfile

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.ContextCompat
import app.imageutil.createFolder
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2
import logging.CompositeLogger
import logging.LogTag

open class TempFileManager(
    val context: Context,
    open val root: String
) {
    private val editorTempDir: String
        get() = "$root/editortemp"
    val tempDir: String
        get() = "$root/temp"
    val uploadDir: String
        get() = "$root/upload"
    /**
     * Not cached: every read resolves the path again and calls createFolder, unlike
     * zenreTiaImageDir, which is created once on first access.
     */
    private val animatedStickerTempDir: File
        get() = findAnimatedStickerDir().also {
            createFolder(it.path)
        }

    private val staticStickerTempDir: File
        get() = findStaticStickerDir().also {
            createFolder(it.path)
        }

    /**
     * AI edge mode 用の一時画像保存先。
     */
    val zenreTiaImageDir: File by lazy {
        File(root, "edge_ai_temp_images").also {
            createFolder(it.path)
        }
    }

    val obdeNexPackageTempDir: File
        get() = File(tempDir, "obdenex-package-temp").also {
            createFolder(it.path)
        }

    private fun findAnimatedStickerDir(): File {
        // If the array is empty or its first entry is null, both cases fall back to the internal
        // filesDir.
        val cacheDir = ContextCompat.getExternalFilesDirs(context, null).getOrNull(0)
            ?: context.filesDir
        return File(cacheDir, "animated-sticker-temp")
    }

    private fun findStaticStickerDir(): File {
        val cacheDir = ContextCompat.getExternalFilesDirs(context, null).getOrNull(0)
            ?: context.filesDir
        return File(cacheDir, "static-sticker-temp")
    }

    private fun getTempSubfolder(subfolder: String): File {
        return File(tempDir, subfolder).also {
            createFolder(it.path)
        }
    }

    fun readEditorTempFile(fileName: String): String? = runCatching {
        val tempFile = File(editorTempDir, fileName)
        // A missing file is turned into an exception inside runCatching, so it is logged and
        // yields null, just like a read error.
        if (!tempFile.exists()) {
            throw IOException("Temp file does not exist: ${tempFile.absolutePath}")
        }
        tempFile.readText()
    }.onFailure {
        Logger2.info(it, "Failed to read editor temp file: $fileName")
    }.getOrNull()

    fun writeEditorTempFile(fileName: String, content: String): File? =
        runCatching {
            createFolder(editorTempDir)
            val tempFile = File(editorTempDir, fileName)
            if (!tempFile.exists()) {
                tempFile.createNewFile()
            }
            // FileWriter replaces any existing content rather than appending, so each call leaves
            // exactly the given content.
            FileWriter(tempFile).use { writer ->
                writer.write(content)
            }
            tempFile
        }.onFailure {
            Logger2.info(it, "Failed to save editor temp file: $fileName")
            // Only write failures also reach CompositeLogger under LogTag.EDITOR_ERROR; read
            // failures go to Logger2 alone.
            CompositeLogger.error(
                it,
                LogTag.EDITOR_ERROR,
                "Failed to save editor temp file: $fileName"
            )
        }.getOrNull()

    suspend fun saveProjectFile(
        content: String,
        isAnimatedProject: Boolean,
    ): File = withContext(Dispatchers.IO) {
        // Reading either getter creates the target folder before the file is written into it.
        val dirToSave =
            if (isAnimatedProject) animatedStickerTempDir else staticStickerTempDir
        // The name comes from the current epoch milliseconds, as in project-<millis>.json, so each
        // call normally produces a new file.
        File(
            dirToSave,
            "project-${System.currentTimeMillis()}.json"
        ).also {
            if (!it.exists()) {
                it.createNewFile()
            }
            FileWriter(it).use { writer ->
                writer.write(content)
            }
        }
    }

    fun deleteTempFiles() {
        // The filter lambda deletes each entry as a side effect, and the returned array is
        // ignored. tempDir itself is kept, and if it is absent listFiles returns null and nothing
        // happens.
        File(tempDir).listFiles { file ->
            file.deleteRecursively()
        }
    }

    fun deleteObsoleteImages(
        keepingImageUri: Uri?,
        folder: File,
    ) {
        runCatching {
            if (keepingImageUri != null) {
                val path = keepingImageUri.path
                // Entries are kept only when File.path exactly equals the Uri path string; every
                // other entry, including subfolders, is removed recursively.
                folder.listFiles()?.filter { it.path != path }?.forEach { targetFile ->
                    targetFile.deleteRecursively()
                }
            } else {
                // With no image to keep, the whole folder is removed, not only its contents.
                folder.deleteRecursively()
            }
        }.onFailure {
            Logger2.info(it, "Failed to delete obsolete image temp files")
        }
    }

    fun deleteObsoleteImagesIn(keepingImageUri: Uri?, folderName: String) {
        runCatching {
            // getTempSubfolder creates the folder first, so with a null Uri it is created and then
            // deleted again.
            getTempSubfolder(folderName)
        }.onSuccess {
            deleteObsoleteImages(keepingImageUri, it)
        }.onFailure {
            Logger2.info(it, "Failed to delete obsolete image temp files")
        }
    }

    fun saveStampIntermediate(bitmap: Bitmap): String {
        // Uses a fixed name in tempDir, so each call overwrites the previous intermediate image.
        return createTempImagePath(bitmap, "stamp_intermediate.png")
    }

    /**
     * 指定ファイル名で PNG を保存して File を返す。既存ファイルは上書きされる。
     */
    private fun saveBitmapAsPng(targetDir: File, fileName: String, bitmap: Bitmap): File {
        createFolder(targetDir.path)
        val file = File(targetDir, fileName)
        // FileOutputStream truncates an existing file, and use closes the stream even if compress
        // throws.
        val stream = FileOutputStream(file.absolutePath)
        stream.use {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return file
    }

    /**
     * 保存ファイルのディレクトリを File で受け取る。
     * fileName が null の場合は UUID 付きのファイル名で保存する。
     */
    fun saveTempImage(bitmap: Bitmap, fileName: String?, folder: File): String {
        // Without a fileName, every call writes a new file with a random UUID prefix.
        val effectiveFileName = fileName ?: "${UUID.randomUUID()}_stamp_intermediate.png"
        val file = saveBitmapAsPng(folder, effectiveFileName, bitmap)
        Logger2.warn("save temp image file for image editor in $file")
        return file.absolutePath
    }

    /**
     * @param folderName null または空の場合は [tempDir] 直下に保存する。
     *                   指定された場合はそのサブフォルダ（存在しなければ作成）に保存する。
     */
    fun createTempImagePath(
        bitmap: Bitmap,
        fileName: String? = null,
        folderName: String? = null,
    ): String {
        return saveTempImage(
            bitmap,
            fileName,
            if (folderName.isNullOrEmpty()) {
                File(tempDir)
            } else {
                getTempSubfolder(folderName)
            }
        )
    }

    suspend fun deleteAnimatedStickerTempFolder(): Boolean = withContext(Dispatchers.IO) {
        // Uses the path finder rather than the getter so the folder is not recreated.
        // deleteRecursively also returns true when the folder did not exist.
        findAnimatedStickerDir().deleteRecursively()
    }

    suspend fun deleteObdeNexPackageTempFolder(): Result<Boolean> =
        withContext(Dispatchers.IO) {
            // コルーチンのキャンセルは失敗扱いにせず再送出する
            val result = try {
                // The initializer still reads the tempDir property, because a local is not in
                // scope in its own initializer. The path is built directly so that deleting never
                // creates the folder first, as obdeNexPackageTempDir would.
                val tempDir = File(tempDir, "obdenex-package-temp")
                Result.success(tempDir.deleteRecursively())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
            // onFailure returns the same Result, so the logged failure is still what the caller
            // receives.
            result.onFailure {
                Logger2.info(it, "Failed to delete deco frame package temp folder")
            }
        }

    fun deleteEditorTempFolder() {
        runCatching {
            File(editorTempDir).deleteRecursively()
        }.onFailure {
            Logger2.info(it, "Failed to delete editor temp folder")
        }
    }

    suspend fun deleteStaticStickerTempFolder(): Boolean = withContext(Dispatchers.IO) {
        // Like the animated variant, this builds the path without creating the folder before
        // deleting it.
        findStaticStickerDir().deleteRecursively()
    }

    fun createTempDir() {
        createFolder(tempDir)
    }

    fun createUploadDir() {
        createFolder(uploadDir)
    }

    companion object
}

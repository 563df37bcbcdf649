package app.sticker.tempfile

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import app.extension.deleteIfExists
import logging.Logger2
import logging.CompositeLogger
import logging.LogTag
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Manages sticker files, such as bitmap images, stored in the app's storage.
 *
 * This class provides methods to import an image, save a bitmap and delete a file from the
 * root folder. It also provides methods to create a no-media file, delete files and folders,
 * and ensure that the necessary directories exist.
 * It extends from [TempFileManager] which encapsulates the management of temporary files with a root folder.
 *
 * @param context The application context.
 * @param root The root path of the storage folder.
 */
abstract class StickerFileStore(context: Context, root: String) : TempFileManager(context, root) {
    /**
     * The array of supported image extensions.
     */
    private val imageExtensions = arrayOf("png", "jpg", "jpeg")

    /**
     * The ID of the group of stickers.
     */
    private var groupId: Long? = null

    /**
     * Saves the bitmap as file then returns the path of the saved file
     *
     * @param bitmap The bitmap to be saved.
     * @param filename The file name of the saved file.
     * @return The path of the saved file.
     */
    protected fun save(bitmap: Bitmap, filename: String, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG): String {
        // The subclass picks the final path through buildFilePath, so the returned path can differ
        // from the filename passed in.
        val path = buildFilePath(filename)
        saveImage(bitmap, path, format)
        return path
    }

    /**
     * Imports an image to the app's storage and returns the absolute path of the imported file.
     *
     * @param imageFile The image file to be imported.
     * @param filename The file name of the imported file.
     * @return The absolute path of the imported file.
     * @throws IllegalArgumentException if the file extension is not supported.
     * @throws IOException if the file copy fails.
     */
    protected fun importImage(imageFile: File, filename: String): String {
        // The extension match is case-sensitive, so "PNG" or "JPG" is rejected.
        val ext = imageFile.extension
        if (!imageExtensions.contains(ext)) {
            throw IllegalArgumentException("The file extension must be png, jpg or jpeg")
        }

        val output = File(buildFilePath(filename))
        // The output is overwritten if it exists. A failed copy removes the partial output before
        // rethrowing, so no truncated image is left behind.
        try {
            imageFile.copyTo(output, overwrite = true)
        } catch (e: IOException) {
            output.deleteIfExists()
            throw e
        }
        return output.absolutePath
    }

    /**
     * build the file path for saving file
     *
     * @param filename The file name of the imported file.
     */
    abstract fun buildFilePath(filename: String): String

    /**
     * Creates a no-media file in the given folder path if it does not exist.
     * This is used to prevent the Android system from scanning the folder for media files.
     *
     * @param imagePath The path of the folder where the no-media file should be created.
     * @throws IOException if the file creation fails.
     */
    protected fun createNoMediaFile(imagePath: String) {
        val nomedia = File(imagePath + "/.nomedia")
        // An existing .nomedia is left alone. Creation is attempted only when it is missing.
        if (!nomedia.exists()) {
            val succeeded = nomedia.createNewFile()
            if (!succeeded) {
                throw IOException("cannot create .nomedia in $nomedia")
            } else {
                Logger2.info("create .nomedia file in $imagePath")
            }
        }
    }

    fun deletePath(path: String): Boolean {
        val file = File(path)
        return file.deleteIfExists()
    }

    /**
     * Ensures that the directories for group stamp folder and stamp folder exist,
     * creating them if necessary and set nomedia file
     */
    fun ensureDirectories() {
        // Folders are created only when the stamp folder is missing. Each level uses a single
        // mkdir, so the root must already exist. The exceptions record permissions and free space
        // to help diagnose storage problems.
        val stampFolder = File(getStampFolder())
        if (!stampFolder.exists()) {
            val groupFolder = File(getGroupFolder())
            if (!groupFolder.exists()) {
                if (!groupFolder.mkdir()) {
                    val root = File(root)
                    throw IOException("cannot create sticker group folder. " +
                            "sticker group folder = $groupFolder (exists = ${groupFolder.exists()}, canRead = " +
                            "${groupFolder.canRead()}, canWrite = ${groupFolder.canWrite()}" +
                            "root folder = $root (exists = ${root.exists()}, canRead = ${root.canRead()}, canWrite = " +
                            "${root.canWrite()}, freespace = ${root.freeSpace}.  ")
                }
            }
            if (!stampFolder.mkdir()){
                val root = File(root)
                throw IOException("cannot create sticker groups stamp folder." +
                        "sticker group stamp folder = $stampFolder (exists = ${stampFolder.exists()}, canRead = " +
                        "${stampFolder.canRead()}, canRead = ${stampFolder.canWrite()}" +
                        "root folder = $root (exists = ${root.exists()}, canRead = ${root.canRead()}, canWrite = " +
                        "${root.canWrite()}, freespace = ${root.freeSpace}." )
            }
        }
        // The .nomedia file goes in the root, not the group folder, and is checked on every call,
        // even when the folders already exist.
        createNoMediaFile(root)
    }

    /**
     * Returns the path of the group stamp folder with the [getFolderName] has suffix.
     *
     * @return The path of the group stamp folder.
     */
    fun getStampFolder() = "${getGroupFolder()}/${getFolderName()}"

    /**
     * Returns the path of a file in the stamp folder.
     *
     * @param fileName name of file
     * @return The path of the stamp file.
     */
    fun getStampFilePath(fileName: String) = "${getStampFolder()}/$fileName"

    /**
     * Abstract function that returns the name of the folder to be used with the sticker group ID.
     *
     * @return The name of the folder.
     */
    abstract fun getFolderName(): String

    /**
     * Returns the path of the group folder.
     *
     * It config group folder with group id
     *
     * @return The path of the group folder.
     * @throws UninitializedPropertyAccessException if the group ID has not been set.
     */
    fun getGroupFolder(): String {
        // groupId is set only through setGroupId. Every path built from the group or stamp folder
        // throws until then.
        val id = groupId ?: throw UninitializedPropertyAccessException()
        return "${root}/$id"
    }

    /**
     * Sets the group Id for various file operation and ensures that
     * the directories for group stamp folder and stamp folder exist
     *
     * @param groupId The ID of the group.
     */
    fun setGroupId(groupId: Long) {
        // The id is stored before ensureDirectories because the folder paths read it. If creating
        // the directories throws, the new id stays set.
        this.groupId = groupId
        ensureDirectories()
    }

    /**
     * save the bitmap object to a file
     *
     * @param bitmap The [Bitmap] object
     * @param path The path of file
     * @throws IOException if the file creation fails.
     */
    protected fun saveImage(bitmap: Bitmap, path: String, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG) {
        // A failure to open the path also throws IOException (FileNotFoundException), so it is
        // logged here as well. Quality 100 has no effect on PNG, which is lossless.
        try {
            BufferedOutputStream(FileOutputStream(path)).use {
                bitmap.compress(format, 100, it)
            }
        } catch (e: IOException) {
            Logger2.error("cannot save bitmap, reason: ${e.message}")
            CompositeLogger.error(
                e, LogTag.GROUP_FILE_MANAGER,
                "cannot save bitmap. path = [${path}], storage state = [${Environment.getExternalStorageState(File(path))}], root path = [${root}]"
            )
            throw e
        }
    }
}

/*
 * Stores downloaded font files and their license texts under a "text" folder below the given root,
 * keyed by font id. Fonts live at root/text/<id> and licenses at
 * root/text/FontLicenses/<id>/OFL.txt. The save methods create folders on demand and write a
 * response body only into a file that did not exist before. The getters build the same paths
 * without touching disk, so saving and lookup agree on the layout.
 */
package font

import app.imageutil.createFolder
import java.io.File
import okhttp3.ResponseBody
import okio.buffer
import okio.sink

open class FontStorage(private val root: String) {
    private fun ensureTextDirectory() {
        // create text folder
        createFolder(getTextDirectory())
    }

    /**
     * Every font and license path derives from this, so changing it moves all stored files.
     */
    private fun getTextDirectory() = "$root/text"

    fun saveFont(fontData: ResponseBody, fontId: Long): String {
        ensureTextDirectory()
        // The id's decimal text is the file name; for example, id 42 gives root/text/42.
        val createdFile = File(getTextDirectory(), fontId.toString())
        writeNewFile(createdFile, fontData)
        return createdFile.path
    }

    /**
     * createNewFile returns false when the file already exists. The existing file is then kept
     * unwritten, and its path is still returned. A new file that fails to be written is deleted.
     */
    private fun writeNewFile(createdFile: File, data: ResponseBody) {
        val isCreated = createdFile.createNewFile()
        if (isCreated) {
            try {
                val sink = createdFile.sink().buffer()
                sink.use {
                    it.write(data.source().buffer.clone().readByteArray())
                }
            } catch (e: Exception) {
                // Removing the partly written file keeps a later save from finding it existing and
                // skipping the write.
                createdFile.delete()
                throw e
            }
        }
    }

    fun deleteFont(fontId: Long) {
        val deletedFile = File(getTextDirectory(), fontId.toString())
        if (deletedFile.exists()) {
            deletedFile.delete()
        }
    }

    /**
     * Matches the path saveFont writes to, and is returned whether or not the file exists.
     */
    fun getFontPath(fontId: Long) = getTextDirectory() + "/" + fontId.toString()

    fun hasFontFile(fontId: Long): Boolean {
        val fontFile = File(getFontPath(fontId))
        // A directory bearing the id's name does not count as a stored font.
        return fontFile.exists() && fontFile.isFile
    }

    private fun getLicenseDirectory() = "${getTextDirectory()}/FontLicenses"

    fun saveLicense(licenseData: ResponseBody, fontId: Long): String {
        ensureTextDirectory()
        // mkdirs creates the FontLicenses folder and the per-id folder together.
        val fontLicenseFolder = File("${getLicenseDirectory()}/$fontId")
        if (!fontLicenseFolder.exists()) {
            fontLicenseFolder.mkdirs()
        }
        val createdFile = File(fontLicenseFolder, "OFL.txt")
        writeNewFile(createdFile, licenseData)
        return createdFile.path
    }

    fun deleteLicense(fontId: Long) {
        // Only the license file is removed; its per-id folder stays behind.
        val deletedFile = File("${getLicenseDirectory()}/$fontId", "OFL.txt")
        if (deletedFile.exists()) {
            deletedFile.delete()
        }
    }

    fun getLicensePath(fontId: Long): String {
        return "${getLicenseDirectory()}/$fontId/OFL.txt"
    }
}

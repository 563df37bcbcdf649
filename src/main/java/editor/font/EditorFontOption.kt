/*
 * Pairs a font's id and name with a file path and builds a Typeface from that file only when it
 * exists.
 */
package editor.font

import android.graphics.Typeface
import java.io.File

data class EditorFontOption(
    val fontId: Long,
    val fontName: String,
    val fontFilePath: String,
) {

    private val file: File = File(fontFilePath)

    fun hasFile(): Boolean {
        return file.exists()
    }

    fun createTypeface(): Typeface? {
        return when {
            // A missing file yields null rather than an exception.
            hasFile() -> Typeface.createFromFile(file)

            else -> null
        }
    }
}

/*
 * Declares suspending operations to list all fonts, list downloaded fonts, and update, download
 * and delete a font.
 */
package font2

import com.linecorp.caldanor.model.Font

interface FontRepository {
    suspend fun getFonts(): List<Font>

    suspend fun getDownloadedFonts(): List<Font>

    suspend fun updateFont(font: Font)

    suspend fun downloadFont(font: Font)

    suspend fun deleteFont(fontId: Long)
}

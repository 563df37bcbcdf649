/*
 * Builds the font repository from a DAO, a suspendable service and a file storage, and converts
 * network responses into model objects. Each FontResponse becomes a Font with its fields copied as
 * they are, and its provider list is mapped element by element into Provider values.
 */
package font2

import app.realm.dao.RealmDao
import com.linecorp.caldanor.model.Font
import com.linecorp.caldanor.model.Provider
import com.linecorp.caldanor.network.response.FontResponse
import com.linecorp.caldanor.network.response.ProviderResponse
import com.linecorp.caldanor.network.service.SuspendableCaldaNorService
import com.linecorp.caldanor.realm.`object`.FontObject
import font.FontStorage

fun createFontRepository(
    suspendableFontDao: RealmDao<FontObject, Font>,
    suspendableCaldaNorService: SuspendableCaldaNorService,
    fontFileManager: FontStorage,
): FontRepository {
    return FontRepositoryImpl(
        suspendableFontDao, suspendableCaldaNorService, fontFileManager
    )
}

/**
 * The response's licenseUrl is mapped into the font's licenseUrl field.
 */
fun FontResponse.toFont(): Font =
    Font(
        id = this.id,
        name = this.name,
        previewUrl = this.previewUrl,
        dataUrl = this.dataUrl,
        provider = this.provider.map { it.toProvider() },
        size = this.size,
        sortOrder = this.sortOrder,
        licenseUrl = this.licenseUrl,
        copyright = this.copyright
    )

/**
 * Keeps order and size, so an empty list gives an empty list.
 */
fun List<FontResponse>.toFontList(): List<Font> {
    return this.map { it.toFont() }
}

/**
 * Only language and name are copied.
 */
fun ProviderResponse.toProvider(): Provider =
    Provider(language = this.language, name = this.name)

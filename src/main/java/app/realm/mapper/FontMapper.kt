/*
 * Copies every field of a Font onto this FontObject in place, and rebuilds its provider list from
 * new ProviderObject entries made from font.provider.
 */
package app.realm.mapper

import com.linecorp.caldanor.model.Font
import com.linecorp.caldanor.realm.`object`.FontObject
import com.linecorp.caldanor.realm.`object`.ProviderObject
import io.realm.RealmList

fun FontObject.copyToFontObject(font: Font) {
    apiId = font.id
    name = font.name
    previewUrl = font.previewUrl
    dataUrl = font.dataUrl
    // Clearing first stops providers from an earlier copy from piling up beside the new ones.
    provider.clear()
    val mappedProvider = RealmList<ProviderObject>()
    mappedProvider.addAll(
        font.provider.map {
            ProviderObject().apply {
                language = it.language
                name = it.name
            }
        },
    )
    provider.addAll(mappedProvider)
    size = font.size
    sortOrder = font.sortOrder
    licenseUrl = font.licenseUrl
    copyright = font.copyright
}

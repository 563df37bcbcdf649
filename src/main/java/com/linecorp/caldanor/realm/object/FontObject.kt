/*
 * Realm-persisted record of a font, with its providers embedded as a list, converted into the Font
 * model by toMappedObject. The init block sets the non-null strings and the provider list to empty
 * values, so a freshly built object has every required field filled.
 */
package com.linecorp.caldanor.realm.`object`

import com.linecorp.caldanor.model.Font
import com.linecorp.caldanor.model.Provider
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class FontObject : RealmObject() {

    @PrimaryKey
    var id: Long = 0
    var name: String
    var previewUrl: String
    var dataUrl: String
    var provider: RealmList<ProviderObject>
    var size: Long = 0
    var sortOrder: Long
    var downloaded: Boolean = false
    var apiId: Long = 0
    var updatedAt: Long = 0
    var createdAt: Long = 0
    var licenseUrl: String? = null
    var copyright: String? = null

    init {
        name = ""
        previewUrl = ""
        dataUrl = ""
        provider = RealmList()
        // An unset sort order is the largest Long, so it ranks above every assigned value.
        sortOrder = Long.MAX_VALUE
    }

    fun toMappedObject(): Font {
        // The model's id comes from apiId, not the local key id, and neither id nor createdAt is
        // carried into Font.
        return Font(id = apiId,
                    provider = provider.map { Provider(language = it.language, name = it.name) },
                    name = name,
                    previewUrl = previewUrl,
                    dataUrl = dataUrl,
                    size = size,
                    sortOrder = sortOrder,
                    updatedAt = updatedAt,
                    licenseUrl = licenseUrl,
                    copyright = copyright,
                    downloaded = downloaded)
    }
}

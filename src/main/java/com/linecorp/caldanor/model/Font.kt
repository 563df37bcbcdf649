/*
 * Holds one font's catalog data: localized provider entries, download state, and an error slot
 * that can be changed after creation. Its identity is the id. hasSameContents compares every
 * property except error, so a change to error alone does not count as a content change.
 */
package com.linecorp.caldanor.model

import java.util.Locale

data class Font(
    val id: Long,
    val name: String,
    val previewUrl: String,
    val dataUrl: String,
    val provider: List<Provider>,
    val size: Long,
    val sortOrder: Long,
    val downloaded: Boolean = false,
    val updatedAt: Long = 0,
    var error: Throwable? = null,
    val licenseUrl: String? = null,
    val copyright: String? = null
): MappedRealmObject, Identifiable<Font> {

    override val identity: Long
        get() = id

    /**
     * Providers are compared by size plus containsAll, so order is ignored; [a, b] and [b, a] are
     * equal.
     */
    override fun hasSameContents(item: Font): Boolean =
        id == item.id &&
                name == item.name &&
                previewUrl == item.previewUrl &&
                dataUrl == item.dataUrl &&
                provider.size == item.provider.size &&
                provider.containsAll(item.provider) &&
                size == item.size &&
                sortOrder == item.sortOrder &&
                downloaded == item.downloaded &&
                updatedAt == item.updatedAt &&
                licenseUrl == item.licenseUrl &&
                copyright == item.copyright

}

// Falls back to the English name, then to an empty string.
fun List<Provider>.getProviderDisplayNameByLocale(): String {
    // Only the language part of the default locale is used, so en-GB and en-US both look up "en".
    val language = Locale.getDefault().language
    return firstOrNull { it.language == language }?.name
        ?: firstOrNull { it.language == "en" }?.name
        ?: ""
}

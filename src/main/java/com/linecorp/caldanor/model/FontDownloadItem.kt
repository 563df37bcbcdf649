/*
 * Pairs a Font with a mutable loading flag, identified by the font id.
 */
package com.linecorp.caldanor.model

import com.linecorp.caldanor.model.viewmodel.LoadableItem

class FontDownloadItem(
    val font: Font,
    override var loading: Boolean = false
) : LoadableItem, Identifiable<FontDownloadItem> {

    val displayName: String
        get() = font.name

    override val identity: Long
        get() = font.id

    /**
     * A change in the loading flag alone counts as different contents.
     */
    override fun hasSameContents(item: FontDownloadItem): Boolean {
        return font.hasSameContents(item.font)
                && loading == item.loading
    }
}

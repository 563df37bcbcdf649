/*
 * Records when an item was last used, identified by its id.
 */
package com.linecorp.caldanor.model

class ObdeNexUsage(
    val id: Long,
    var recentlyUsedAt: Long,
    var obdeNex: ObdeNex?
) : Identifiable<ObdeNexUsage> {
    override val identity: Long
        get() = id

    /**
     * Only the referenced items' ids are compared, so two null items count as equal.
     */
    override fun hasSameContents(item: ObdeNexUsage): Boolean {
        return id == item.id &&
            recentlyUsedAt == item.recentlyUsedAt &&
            obdeNex?.id == item.obdeNex?.id
    }
}

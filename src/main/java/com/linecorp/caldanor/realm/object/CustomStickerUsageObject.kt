/*
 * Records when a custom sticker was last used, links an optional StickerImageObject, and maps the
 * record to a CustomStickerUsage model.
 */
package com.linecorp.caldanor.realm.`object`

import com.linecorp.caldanor.model.CustomStickerUsage
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CustomStickerUsageObject() : RealmObject() {
    /**
     * These field paths reach through the stickerImageObject link, so queries can filter usages by
     * image id or by group id.
     */
    companion object {
        private val REALM_QUERY_FIELD_STICKER_IMAGE_ID = "stickerImageObject.id"
        private val REALM_QUERY_FIELD_STICKER_IMAGE_GROUP_ID = "stickerImageObject.groupId"

        fun getStickerImageGroupIdField() = REALM_QUERY_FIELD_STICKER_IMAGE_GROUP_ID
        fun getStickerImageIdField() = REALM_QUERY_FIELD_STICKER_IMAGE_ID
    }

    @PrimaryKey
    var id: Long = 0L
    var customStickerType: Int = 0
    var stickerId: String
    var stickerImageObject: StickerImageObject? = null
    var recentlyUsedAt: Long = 0L

    init {
        stickerId = ""
    }

    fun toMappedObject(): CustomStickerUsage {
        val stickerImage = stickerImageObject?.toMappedObject()
        // Picks the enum entry whose typeId equals the stored int, and first throws if no entry
        // matches.
        val customStickerType = CustomStickerUsage.CustomStickerType.values().first { it.typeId == customStickerType }
        return CustomStickerUsage(id, stickerId, recentlyUsedAt, stickerImage, customStickerType)
    }
}

/*
 * Holds one sticker image in Realm; toMappedObject turns it into the StickerImage model, and
 * LanviLioObject calls it for its main image.
 */
package com.linecorp.caldanor.realm.`object`

import com.linecorp.caldanor.model.StickerCreationSource
import com.linecorp.caldanor.model.StickerImage
import com.linecorp.caldanor.model.StickerType
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class StickerImageObject : RealmObject() {

        @PrimaryKey
        var id: Long = 0L
        var groupId: Long = 0L

        /**
         * Both may be null; StickerCreationSource.from combines them into one value during
         * mapping.
         */
        var creationSource: String? = null
        var creationMetadata: String? = null

        var projectUrl: String = ""
        var imageUrl: String = ""

        var sortOrder: Long = 0L

        /**
         * Stored as a string and parsed by StickerType.getStickerType on mapping.
         */
        var stickerType: String = "STATIC"
        var createdAt: Long = 0L
        var updatedAt: Long = 0L

        fun toMappedObject(): StickerImage {
                return StickerImage(
                        id, imageUrl, updatedAt, groupId, projectUrl,
                        StickerType.getStickerType(stickerType),
                        StickerCreationSource.from(creationSource, creationMetadata)
                )
        }
}

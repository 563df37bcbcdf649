/*
 * Holds a LanviLio row in Realm; toMappedObject builds the LanviLio model, converting the linked
 * main image and campaign through their own toMappedObject calls.
 */
package com.linecorp.caldanor.realm.`object`

import com.linecorp.caldanor.model.LanviLio
import com.linecorp.caldanor.model.StickerType
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

open class LanviLioObject : RealmObject() {

        @PrimaryKey
        var id: Long = 0L

        /**
         * Stored as a string; StickerType.getStickerType parses it on mapping.
         */
        var stickerType: String = "STATIC"

        var name: String = ""
        var description: String = ""

        var createdAt: Long = 0L
        var updatedAt: Long = 0L

        var isRequestedReview: Boolean = false
        var shouldNotifyReadyToSell: Boolean = true

        var mainStickerImage: StickerImageObject? = null
        var participatingCampaign: CampaignObject? = null

        /**
         * Realm fills this from PushedLocalNotificationObject rows whose lanviLio points here; it
         * cannot be set.
         */
        @LinkingObjects("lanviLio")
        val pushedLocalNotifications: RealmResults<PushedLocalNotificationObject>? = null

        fun toMappedObject(): LanviLio {
                // Missing image or campaign links map to null; the fifth argument is always 0.
                return LanviLio(
                        id, mainStickerImage?.toMappedObject(),
                        name, description, 0,
                        participatingCampaign?.toMappedObject(),
                        shouldNotifyReadyToSell, isRequestedReview,
                        StickerType.getStickerType(stickerType), updatedAt
                )
        }
}

/*
 * Stores ObdeNex data in Realm and maps it both ways: toMappedObject builds the model, and
 * updateWithMappedObject copies a model's fields back in. Sticker types are kept as enum names and
 * dates as strings, and both are parsed again on read. The face location is a separate Realm
 * object that is deleted and recreated on each update, so updates need the Realm instance holding
 * this object.
 */
package com.linecorp.caldanor.realm.`object`

import com.linecorp.caldanor.model.ObdeNex
import com.linecorp.caldanor.model.ObdeNexFaceLocation
import com.linecorp.caldanor.model.Iso8601DateTime
import com.linecorp.caldanor.model.StickerType
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import app.realm.mapper.MappedObjectUpdater
import sticker.realm.replaceAll

/**
 * Realm-stored form of ObdeNex. The local primary key id is never exposed; the model's id
 * round-trips through apiId.
 */
open class ObdeNexObject : RealmObject(), MappedObjectUpdater<ObdeNex> {

    @PrimaryKey
    var id: Long = 0
    var name: String
    var frameUrl: String
    @Required
    var stickerTypes: RealmList<String>
    var maskUrl: String
    var previewUrl: String
    var sortOrder: Long = 0
    var size: Long = 0
    var createdAt: Long = 0
    var availableFrom: String? = null
    var availableUntil: String? = null
    var isNew: Boolean? = null
    var downloaded: Boolean = false
    var faceLocation: ObdeNexFaceLocationObject? = null
    var apiId: Long = 0
    var updatedAt: Long = 0

    init {
        name = ""
        frameUrl = ""
        maskUrl = ""
        previewUrl = ""
        stickerTypes = RealmList()
    }

    /**
     * Returns null for a null input; otherwise formats the epoch milliseconds at a fixed +09:00
     * offset, so 0 becomes 1970-01-01T09:00:00+0900.
     */
    fun toDateTimeString(milliSec: Long?): String? {
        return milliSec?.let {
            val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            dateFormat.timeZone = TimeZone.getTimeZone("GMT+09:00")
            return dateFormat.format(Date(it))
        }
    }

    override fun toMappedObject(): ObdeNex {
        return ObdeNex(
            id = apiId,
            stickerTypes = stickerTypes.map { StickerType.getStickerType(it) },
            name = name,
            frameUrl = frameUrl,
            maskUrl = maskUrl,
            previewUrl = previewUrl,
            size = size,
            sortOrder = sortOrder,
            updatedAt = updatedAt,
            availableFrom = availableFrom?.let { Iso8601DateTime(it) },
            availableUntil = availableUntil?.let { Iso8601DateTime(it) },
            faceLocation = faceLocation?.toMappedObject(),
            isNew = isNew,
            downloaded = downloaded
        )
    }

    /**
     * Copies the model into this object in place; downloaded, updatedAt and createdAt keep their
     * current values.
     */
    override fun updateWithMappedObject(mappedObject: ObdeNex, realm: Realm?) {
        this.apiId = mappedObject.id
        stickerTypes.replaceAll(mappedObject.stickerTypes.map { it.name })
        name = mappedObject.name
        frameUrl = mappedObject.frameUrl
        maskUrl = mappedObject.maskUrl
        previewUrl = mappedObject.previewUrl
        size = mappedObject.size
        sortOrder = mappedObject.sortOrder
        // Dates are stored through Iso8601DateTime.toString and wrapped again by toMappedObject; a
        // null date stays null.
        availableFrom = mappedObject.availableFrom?.toString()
        availableUntil = mappedObject.availableUntil?.toString()
        isNew = mappedObject.isNew

        // A null realm throws IllegalArgumentException here, after the plain fields above are
        // already overwritten but before the old face location is deleted.
        val nonNullRealm = requireNotNull(realm)
        // The previous face location is replaced by a fresh managed copy
        faceLocation?.deleteFromRealm()

        val mappedFaceLocation: ObdeNexFaceLocation? = mappedObject.faceLocation
        faceLocation = if (mappedFaceLocation != null) {
            // createObject needs an open write transaction on this Realm, so this method must run
            // inside one.
            val newFaceLocation = nonNullRealm.createObject(ObdeNexFaceLocationObject::class.java)
            newFaceLocation.updateWithMappedObject(mappedFaceLocation)
            newFaceLocation
        } else {
            null
        }
    }
}

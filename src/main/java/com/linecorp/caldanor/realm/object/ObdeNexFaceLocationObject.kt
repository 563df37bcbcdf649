/*
 * Stores a face rectangle as four integers and copies it to and from an ObdeNexFaceLocation model.
 */
package com.linecorp.caldanor.realm.`object`

import com.linecorp.caldanor.model.ObdeNexFaceLocation
import io.realm.Realm
import io.realm.RealmObject
import app.realm.mapper.MappedObjectUpdater

/**
 * Zero defaults give a no-argument constructor, and the init block copies the parameters into the
 * stored properties.
 */
open class ObdeNexFaceLocationObject(
    x: Int = 0,
    y: Int = 0,
    width: Int = 0,
    height: Int = 0
) : RealmObject(), MappedObjectUpdater<ObdeNexFaceLocation> {
    var x: Int
    var y: Int
    var width: Int
    var height: Int

    init {
        this.x = x
        this.y = y
        this.width = width
        this.height = height
    }

    override fun toMappedObject() = ObdeNexFaceLocation(x, y, width, height)

    override fun updateWithMappedObject(mappedObject: ObdeNexFaceLocation, realm: Realm?) {
        x = mappedObject.x
        y = mappedObject.y
        width = mappedObject.width
        height = mappedObject.height
    }
}

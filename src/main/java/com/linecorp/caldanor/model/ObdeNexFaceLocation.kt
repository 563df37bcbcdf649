/*
 * Holds a face rectangle in frame-image pixels and converts it to an Android Rect. It travels
 * through kotlinx serialization and as a Parcelable. The Parcel constructor, writeToParcel and
 * CREATOR must all agree on one order for the four ints.
 */
package com.linecorp.caldanor.model

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * Where the face goes in a deco frame, in the frame image's pixels.
 */
@Serializable
data class ObdeNexFaceLocation(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
) : Parcelable {

    /**
     * Rect takes right and bottom edges, not sizes. For example, x=10, y=20, width=100, height=50
     * gives Rect(10, 20, 110, 70).
     */
    fun toRect(): Rect = Rect(x, y, x + width, y + height)

    /**
     * Reads x, y, width and height, matching writeToParcel's order.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readInt()
    )

    override fun describeContents() = 0

    /**
     * Any change to this order must be mirrored in the Parcel constructor, which reads the four
     * ints back in sequence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(x)
            writeInt(y)
            writeInt(width)
            writeInt(height)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Parcelable framework
         * looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ObdeNexFaceLocation> = object : Parcelable.Creator<ObdeNexFaceLocation> {
            override fun createFromParcel(source: Parcel): ObdeNexFaceLocation = ObdeNexFaceLocation(source)
            override fun newArray(size: Int): Array<ObdeNexFaceLocation?> = arrayOfNulls(size)
        }
    }
}

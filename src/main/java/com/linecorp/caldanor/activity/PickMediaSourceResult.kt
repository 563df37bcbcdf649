/*
 * Parcelable holder for a picked media source: a nullable Uri and a nullable id. They are written
 * in a fixed order and read back in that order by the secondary constructor, which CREATOR uses to
 * rebuild instances.
 */
package com.linecorp.caldanor.activity

import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable

data class PickMediaSourceResult(
    val uri: Uri?,
    val obdeNexId: Long?
) : KParcelable {

    /**
     * Must read in the same order writeToParcel writes: uri, then obdeNexId.
     */
    constructor(parcel: Parcel) : this(
        if (Build.VERSION.SDK_INT < 33) {
            // The typed readParcelable overload exists from API 33, so older versions fall back to
            // the deprecated untyped call.
            @Suppress("DEPRECATION")
            parcel.readParcelable<Uri>(Uri::class.java.classLoader)
        } else {
            parcel.readParcelable(Uri::class.java.classLoader, Uri::class.java)
        },
        parcel.readValue(Long::class.java.classLoader) as? Long
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(uri, flags)
        // writeValue keeps a null id intact, and the reader's safe cast turns any non-Long value
        // into null.
        dest.writeValue(obdeNexId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PickMediaSourceResult> {
            override fun createFromParcel(source: Parcel): PickMediaSourceResult = PickMediaSourceResult(source)

            override fun newArray(size: Int): Array<PickMediaSourceResult?> = arrayOfNulls(size)
        }
    }

}

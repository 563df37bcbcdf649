/*
 * Stores each Boolean in a Parcel as an Int. A nullable Parcelable is written after a presence
 * flag, so reads must follow the same order as writes.
 */
package app.extension

import android.os.Parcel
import android.os.Parcelable

fun Parcel.readBoolean() =
    readInt().intToBoolean()

fun Parcel.writeBoolean(value: Boolean) =
    writeInt(value.booleanToInt())

fun <T: Parcelable> Parcel.writeParcelable(value: T?, parcelableFlags: Int) =
    value?.let {
        writeBoolean(true)
        it.writeToParcel(this, parcelableFlags)
    }
        ?: writeBoolean(false)

fun <T: Parcelable> Parcel.readParcelable(creator: Parcelable.Creator<T>): T? =
    if (readBoolean()) {
        creator.createFromParcel(this)
    }
    else null

/**
 * A null enum is written as -1, which no ordinal can equal.
 */
fun <T: Enum<T>> Parcel.writeEnum(value: T?) =
    writeInt(value?.ordinal ?: -1)

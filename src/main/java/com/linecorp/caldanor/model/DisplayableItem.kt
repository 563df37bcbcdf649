/*
 * Pairs a display label with an optional Parcelable payload so that both can pass through a
 * Parcel. writeToParcel writes the name, then a presence flag, and then the payload only when it
 * exists. The Parcel constructor reads these back in the same order, so the two must be changed
 * together. CREATOR always rebuilds the object as DisplayableItem<Parcelable>, so callers cast to
 * the payload type they expect.
 */
package com.linecorp.caldanor.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable

class DisplayableItem<T : Parcelable>(
    val displayName: String,
    val data: T?
) : KParcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(displayName)
        // A leading flag tells whether a parcelable follows
        if (data != null) {
            dest.writeInt(1)
            dest.writeParcelable(data, 0)
        } else {
            dest.writeInt(0)
        }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    constructor(source: Parcel) : this(
        requireNotNull(source.readString()),
        (
            if (source.readInt() != 0) {
                // The payload class must be loadable by this class loader, or reading fails.
                val classLoader = DisplayableItem::class.java.classLoader
                // From API 33 onward the class-typed overload is used; older releases only have
                // the untyped one.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    source.readParcelable<Parcelable>(classLoader)
                } else {
                    source.readParcelable(classLoader, Parcelable::class.java)
                }
            } else {
                null
            }
            ) as T?
    )

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DisplayableItem<Parcelable>> = object :
            Parcelable.Creator<DisplayableItem<Parcelable>> {

            override fun createFromParcel(source: Parcel): DisplayableItem<Parcelable> {
                return DisplayableItem(source)
            }

            @Suppress("UNCHECKED_CAST", "RedundantNullableReturnType")
            override fun newArray(size: Int): Array<DisplayableItem<Parcelable>?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Wraps a single auto-release flag so it can be offered as a choice, shown with a localized label,
 * stored through kotlinx serialization and passed through an Android Parcel. The Parcel
 * constructor and writeToParcel each handle only the one boolean, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.linecorp.caldanor.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable
import kotlinx.serialization.Serializable
import app.extension.readBoolean as readBooleanCompat
import app.extension.writeBoolean as writeBooleanCompat
import res.R.string as StringIds

@Serializable
data class IsAutoRelease(
    val value: Boolean
) : KParcelable {
    constructor(source: Parcel) : this(
        source.readBooleanCompat()
    )

    companion object {
        // Lists the selectable flags, enabled first and then disabled.
        val availableOptions = listOf(
            IsAutoRelease(true),
            IsAutoRelease(false)
        )

        @JvmField
        val CREATOR: Parcelable.Creator<IsAutoRelease> = object : Parcelable.Creator<IsAutoRelease> {
            override fun createFromParcel(source: Parcel): IsAutoRelease = IsAutoRelease(source)
            override fun newArray(size: Int): Array<IsAutoRelease?> = arrayOfNulls(size)
        }
    }

    /**
     * Picks the enabled or disabled label for value and pairs it with this instance.
     */
    fun toDisplayableItem(ctx: Context): DisplayableItem<IsAutoRelease> {
        return DisplayableItem<IsAutoRelease>(
            if (value) {
                ctx.getString(StringIds.autoReleaseEnabled)
            } else {
                ctx.getString(StringIds.autoReleaseDisabled)
            },
            this
        )
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBooleanCompat(this.value)
    }
}

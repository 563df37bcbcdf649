/*
 * Models a yes-or-no choice about using a photo that can be serialized, passed through a Parcel
 * and shown with a localized label. As with the participation option, writeToParcel writes one
 * boolean that the Parcel constructor, called from CREATOR, reads back, so the two must change
 * together.
 */
package com.linecorp.caldanor.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable
import kotlinx.serialization.Serializable
import app.extension.readBoolean as readBooleanCompat
import app.extension.writeBoolean as writeBooleanCompat
import resources.R.string as StringIds

@Serializable
data class UsePhotoOption(
    val value: Boolean
) : KParcelable {
    constructor(source: Parcel) : this(
        source.readBooleanCompat()
    )

    /**
     * Returns the yes or no string according to value, paired with this option.
     */
    fun toDisplayableItem(ctx: Context): DisplayableItem<UsePhotoOption> {
        return DisplayableItem(
            if (value) ctx.getString(StringIds.use_photo_yes)
            else ctx.getString(StringIds.use_photo_no),
            this
        )
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBooleanCompat(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UsePhotoOption> =
            object : Parcelable.Creator<UsePhotoOption> {
                override fun createFromParcel(source: Parcel): UsePhotoOption = UsePhotoOption(source)

                override fun newArray(size: Int): Array<UsePhotoOption?> = arrayOfNulls(size)
            }

        /**
         * Holds the fixed pair of choices, false before true.
         */
        val availableOptions: List<UsePhotoOption> = listOf(
            UsePhotoOption(false),
            UsePhotoOption(true),
        )
    }
}

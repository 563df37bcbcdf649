/*
 * Wraps a yes/no participation choice so it can be passed between Android components as a
 * Parcelable, stored with kotlinx.serialization, and shown in a picker through DisplayableItem.
 * The parcel holds only the one boolean, which writeToParcel writes and the Parcel constructor
 * reads back when CREATOR calls it.
 */
package com.linecorp.caldanor.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.extension.readBoolean as readBooleanCompat
import app.extension.writeBoolean as writeBooleanCompat
import com.linecorp.caldanor.extension.KParcelable
import kotlinx.serialization.Serializable
import resources.R.string as StringIds

@Serializable
data class CombinationParticipation(
    val value: Boolean
) : KParcelable {
    /**
     * Must read exactly what writeToParcel writes, a single boolean, or the rest of the parcel is
     * misread.
     */
    constructor(source: Parcel) : this(source.readBooleanCompat())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBooleanCompat(value)
    }

    fun toDisplayableItem(ctx: Context): DisplayableItem<CombinationParticipation> {
        return DisplayableItem(
            displayName = when(value) {
                true -> ctx.getString(StringIds.participate)
                false -> ctx.getString(StringIds.notParticipate)
            },
            data = this
        )
    }

    companion object {
        /**
         * The list is ordered false then true, so any list built from it shows the
         * not-participating option first.
         */
        val availableOptions = listOf(
            CombinationParticipation(
                value = false
            ),
            CombinationParticipation(
                value = true
            ),
        )

        @JvmField
        val CREATOR = object : Parcelable.Creator<CombinationParticipation> {
            override fun createFromParcel(source: Parcel): CombinationParticipation =
                CombinationParticipation(source)
            override fun newArray(size: Int): Array<CombinationParticipation?> = arrayOfNulls(size)
        }
    }
}

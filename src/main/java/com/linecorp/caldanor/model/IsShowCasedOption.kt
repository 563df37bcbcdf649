/*
 * Wraps a single showcased flag for use as a selectable option with a localized label, for kotlinx
 * serialization, and for Android Parcel transfer. writeToParcel writes only the boolean, and
 * CREATOR rebuilds an instance through the Parcel constructor that reads it back, so the two must
 * stay in step.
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
data class IsShowCasedOption(
    val value: Boolean
) : KParcelable {
    constructor(source: Parcel) : this(
        source.readBooleanCompat()
    )

    companion object {
        // Lists the choices with disabled first, the reverse of the auto-release options.
        val availableOptions = listOf(
            IsShowCasedOption(false),
            IsShowCasedOption(true)
        )

        @JvmField
        val CREATOR: Parcelable.Creator<IsShowCasedOption> = object : Parcelable.Creator<IsShowCasedOption> {
            override fun createFromParcel(source: Parcel): IsShowCasedOption = IsShowCasedOption(source)
            override fun newArray(size: Int): Array<IsShowCasedOption?> = arrayOfNulls(size)
        }
    }

    /**
     * Resolves the label from the current value and wraps it with this instance.
     */
    fun toDisplayableItem(ctx: Context): DisplayableItem<IsShowCasedOption> {
        return DisplayableItem<IsShowCasedOption>(
            if (value) {
                ctx.getString(StringIds.showcasedEnabled)
            } else {
                ctx.getString(StringIds.showcasedDisabled)
            },
            this
        )
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBooleanCompat(this.value)
    }
}

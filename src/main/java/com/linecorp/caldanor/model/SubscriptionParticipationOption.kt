/*
 * Models a yes-or-no choice about subscription participation that can be serialized, sent through
 * a Parcel and shown with a localized label. writeToParcel stores the single boolean, and CREATOR
 * rebuilds the option through the Parcel constructor, so both sides must keep the same fields in
 * the same order.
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
data class SubscriptionParticipationOption(
    val value: Boolean
) : KParcelable {
    constructor(source: Parcel) : this(
        source.readBooleanCompat()
    )

    /**
     * Uses the yes string for true and the no string for false, and keeps this option next to its
     * label.
     */
    fun toDisplayableItem(ctx: Context) = DisplayableItem(
        when (value) {
            true -> ctx.getString(StringIds.subscription_participation_yes)
            false -> ctx.getString(StringIds.subscription_participation_no)
        },
        this,
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBooleanCompat(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubscriptionParticipationOption> =
            object : Parcelable.Creator<SubscriptionParticipationOption> {
                override fun createFromParcel(source: Parcel): SubscriptionParticipationOption =
                    SubscriptionParticipationOption(source)

                override fun newArray(size: Int): Array<SubscriptionParticipationOption?> = arrayOfNulls(size)
            }

        /**
         * Holds the two choices in a fixed order, false first and then true.
         */
        val availableOptions: List<SubscriptionParticipationOption> = listOf(
            SubscriptionParticipationOption(
                false
            ),
            SubscriptionParticipationOption(
                true
            ),
        )
    }
}

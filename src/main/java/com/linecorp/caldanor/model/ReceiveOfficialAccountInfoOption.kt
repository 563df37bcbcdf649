/*
 * Wraps one yes/no choice so that it can be shown as a labelled item and passed through a Parcel.
 * The parcel format is a single boolean, written and read through the app.extension compat
 * helpers. The companion holds both possible choices, true first.
 */
package com.linecorp.caldanor.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable
import app.extension.readBoolean as readBooleanCompat
import app.extension.writeBoolean as writeBooleanCompat
import com.linecorp.caldanor.R

class ReceiveOfficialAccountInfoOption(val value: Boolean) : KParcelable {

    /**
     * Picks one of two string resources by value and pairs the localized label with this same
     * instance.
     */
    fun toDisplayableItem(context: Context): DisplayableItem<ReceiveOfficialAccountInfoOption> {
        val label = when (value) {
            true -> context.getString(R.string.app_package_oa_receive)
            false -> context.getString(R.string.app_package_oa_not_receive)
        }
        return DisplayableItem(
            label,
            this
        )
    }

    /**
     * CREATOR uses this constructor to rebuild an option, reading back exactly the one boolean
     * that writeToParcel writes.
     */
    constructor(source: Parcel) : this(
        source.readBooleanCompat()
    )

    /**
     * Writes only value, so any new field would need a matching read in the Parcel constructor, in
     * the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeBooleanCompat(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceiveOfficialAccountInfoOption> =
            object : Parcelable.Creator<ReceiveOfficialAccountInfoOption> {
                override fun createFromParcel(source: Parcel): ReceiveOfficialAccountInfoOption {
                    return ReceiveOfficialAccountInfoOption(source)
                }

                override fun newArray(size: Int): Array<ReceiveOfficialAccountInfoOption?> {
                    return arrayOfNulls(size)
                }
            }

        /**
         * Built once in the companion, so every reader of this list gets the same two instances.
         */
        val availableOptions = listOf(
            ReceiveOfficialAccountInfoOption(true),
            ReceiveOfficialAccountInfoOption(false)
        )
    }
}

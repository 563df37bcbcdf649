/*
 * Wraps a revenue-share flag that can be serialized, written to and read from a Parcel, and shown
 * as a localized label. availableOptions lists both choices, false first.
 */
package com.linecorp.caldanor.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import app.extension.readBoolean as readBooleanValue
import app.extension.writeBoolean as writeBooleanValue

import com.linecorp.caldanor.extension.KParcelable

import kotlinx.serialization.Serializable

import resources.R.string as StringIds

@Serializable
data class HasRevenueShare(
    val value: Boolean
): KParcelable {

    /**
     * Reads the single boolean that writeToParcel writes, so the two must stay in step.
     */
    constructor(source: Parcel) : this(source.readBooleanValue())

    fun toDisplayableItem(ctx: Context): DisplayableItem<HasRevenueShare> {
        val resId =
            if (value) {
                StringIds.hasRevenueShare
            } else {
                StringIds.noRevenueShare
            }

        return DisplayableItem(ctx.getString(resId), this)
    }

    companion object {
        val availableOptions: List<HasRevenueShare> =
            listOf(
                HasRevenueShare(false),
                HasRevenueShare(true),
            )

        /**
         * Android's Parcelable machinery rebuilds instances through a static CREATOR field.
         * JvmField exposes it as a plain static field.
         */
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<HasRevenueShare> = object : Parcelable.Creator<HasRevenueShare> {
            override fun createFromParcel(source: Parcel): HasRevenueShare = HasRevenueShare(source)

            override fun newArray(size: Int): Array<HasRevenueShare?> = arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBooleanValue(value)
    }
}

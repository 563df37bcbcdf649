/*
 * Lets Parcelable implementers inherit a describeContents of 0, meaning no file descriptors.
 */
package com.linecorp.caldanor.extension

import android.os.Parcelable

interface KParcelable : Parcelable {

    override fun describeContents() = 0
}

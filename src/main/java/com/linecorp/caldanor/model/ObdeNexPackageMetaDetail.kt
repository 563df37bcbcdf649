/*
 * Holds one language's title, description and optional extra info for a package.
 * kotlinx.serialization reads it, with extraInfo stored under the extra_info key. It can also be
 * moved through a Parcel as four strings, whose order writeToParcel and createFromParcel must keep
 * the same.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ObdeNexPackageMetaDetail(
    val language: String,
    val title: String,
    val description: String,
    @SerialName("extra_info")
    val extraInfo: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(language)
        dest.writeString(title)
        dest.writeString(description)
        // extraInfo may be null, and the null is written as is.
        dest.writeString(extraInfo)
    }

    class Creator : Parcelable.Creator<ObdeNexPackageMetaDetail> {
        override fun createFromParcel(source: Parcel): ObdeNexPackageMetaDetail {
            // Only the three required strings are asserted non-null with !!, while extraInfo keeps
            // any null that was written.
            return ObdeNexPackageMetaDetail(
                language = source.readString()!!,
                title = source.readString()!!,
                description = source.readString()!!,
                extraInfo = source.readString()
            )
        }

        override fun newArray(size: Int): Array<ObdeNexPackageMetaDetail?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObdeNexPackageMetaDetail> = Creator()
    }
}

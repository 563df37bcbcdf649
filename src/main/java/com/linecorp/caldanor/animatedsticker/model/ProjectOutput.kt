/*
 * Carries a sticker file path and a project URL as a Parcelable. Both strings are written in
 * declaration order and read back in that same order, and a null read back becomes an empty
 * string, so neither property is ever null.
 */
package com.linecorp.caldanor.animatedsticker.model

import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable

class ProjectOutput(
    val stickerFilePath: String,
    val projectUrl: String
) : KParcelable {
    constructor(
        parcel: Parcel
    ) : this(
        stickerFilePath = parcel.readString() ?: "",
        projectUrl = parcel.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(stickerFilePath)
        dest.writeString(projectUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProjectOutput> = object : Parcelable.Creator<ProjectOutput> {
            override fun createFromParcel(source: Parcel): ProjectOutput {
                return ProjectOutput(source)
            }

            override fun newArray(size: Int): Array<ProjectOutput?> {
                return arrayOfNulls(size)
            }
        }
    }
}

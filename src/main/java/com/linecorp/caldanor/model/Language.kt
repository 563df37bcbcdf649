/*
 * Holds a language code and display name, serializable with kotlinx.serialization and passable
 * between Android components as a Parcelable.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class Language(
    val code: String,
    val name: String
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Language> = object : Parcelable.Creator<Language> {
            override fun createFromParcel(source: Parcel): Language {
                // Reads in the order writeToParcel writes, code first and then name; a string that
                // reads back as null throws here.
                return Language(source.readString()!!, source.readString()!!)
            }

            override fun newArray(size: Int): Array<Language?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(name)
    }
}

/*
 * Pairs a language code, serialized under the key "language", with a mutable value string. Both
 * are parceled through a secondary constructor that reads them back in writeToParcel's order.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LanguageMeta(
    @SerialName("language")
    val code: String,
    var value: String = ""
): Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LanguageMeta> {
            override fun createFromParcel(source: Parcel): LanguageMeta = LanguageMeta(source)

            override fun newArray(size: Int): Array<LanguageMeta?> = arrayOfNulls(size)
        }

        /**
         * Created once on first access and shared after that: a single entry carrying English's
         * code and the default value.
         */
        val default: List<LanguageMeta> by lazy {
            listOf(LanguageMeta(LanguageType.ENGLISH.code))
        }
    }

    constructor(source: Parcel) : this(
        requireNotNull(source.readString()),
        requireNotNull(source.readString())
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(code)
        writeString(value)
    }
}

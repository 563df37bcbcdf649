/*
 * Holds one author name for a language code. It is read from JSON through kotlinx.serialization
 * and passed between Android components as a Parcelable. The companion chooses a display name from
 * a list by trying the entry for the current locale, then English, then every entry in order,
 * skipping empty values.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable
import com.linecorp.caldanor.extension.KParcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.extension.readBoolean as readBooleanCompat
import app.extension.toAppLanguageTag
import app.extension.writeBoolean as writeBooleanCompat
import java.util.Locale

@Serializable
data class AuthorName(
    @SerialName(value = "language")
    val code: String,

    @SerialName(value = "name")
    var value: String = "",

    @SerialName(value = "can_edit")
    var canEdit: Boolean = true,

    var reason: String? = null
) : KParcelable {
    /**
     * Reads code, value and canEdit in the order writeToParcel writes them. reason is not in the
     * parcel, so a restored instance always has a null reason. A null string fails with
     * IllegalArgumentException.
     */
    constructor(source: Parcel) : this(
        requireNotNull(source.readString()),
        requireNotNull(source.readString()),
        source.readBooleanCompat()
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AuthorName> = object : Parcelable.Creator<AuthorName> {
            override fun createFromParcel(source: Parcel): AuthorName = AuthorName(source)
            override fun newArray(size: Int): Array<AuthorName?> = arrayOfNulls(size)
        }

        // Because this is a getter, each access builds a new list holding one English entry with
        // an empty value and canEdit true.
        val defaultAuthorNameList get() = listOf(AuthorName(LanguageType.ENGLISH.code))

        // Traditional Chinese is matched by the "zh-Hant" tag
        private val properLanguage get() = Locale.getDefault().toAppLanguageTag().let {
            // Computed again on each access, so lookups follow the current default locale.
            if (it == "zh-tw") "zh-Hant" else it
        }

        fun getDisplayName(authorNameList: List<AuthorName>): String? {
            if (authorNameList.isEmpty()) return null

            // Example: with entries ja "" and en "Bob", and properLanguage "ja", the ja entry is
            // skipped for its empty value and "Bob" is returned. The result is null only when
            // every value is empty.
            return listOf(
                getLocalizedAuthorName(authorNameList),
                getEnglishAuthorName(authorNameList),
                *authorNameList.toTypedArray()
            ).firstNotNullOfOrNull { it?.value.takeIf { name -> !name.isNullOrEmpty() } }
        }

        fun getEnglishAuthorName(authorNameList: List<AuthorName>) = authorNameList.firstOrNull { it.isEnglish() }

        fun getLocalizedAuthorName(authorNameList: List<AuthorName>) =
            authorNameList.firstOrNull { it.code == properLanguage }
    }

    fun isEnglish() = code == LanguageType.ENGLISH.code

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(code)
        writeString(value)
        writeBooleanCompat(canEdit)
    }
}

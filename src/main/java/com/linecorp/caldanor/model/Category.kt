/*
 * A category with an id, a type and per-language names, which can be decoded from JSON under the
 * names key and passed through a Parcel. The Parcel constructor reads fields in the same order
 * that writeToParcel writes them.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable
import app.extension.toAppLanguageTag
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Locale

@Serializable
data class Category(val id: Int,
                    val type: String,
                    @SerialName("names")
                    val languageMetaList: List<LanguageMeta> = emptyList()) : Parcelable {
    /**
     * Fails with requireNotNull if the Parcel holds a null type or a null name list.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            requireNotNull(source.readString()),
            requireNotNull(source.createTypedArrayList(LanguageMeta.CREATOR)))

    fun getDisplayName(): String {
        val enMeta = languageMetaList.find { it.code == LanguageType.ENGLISH.code }
        val currMeta = languageMetaList.find { it.code == Locale.getDefault().toAppLanguageTag() }

        // Prefers the name for the default locale's tag, then English, then empty; with only an
        // English entry under another locale, the English value is returned.
        return currMeta?.value ?: enMeta?.value ?: ""
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(type)
        writeTypedList(languageMetaList)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun createFromParcel(source: Parcel): Category = Category(source)
            override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
        }
    }
}

/*
 * Holds a sticker's title and description for one language tag, and picks which entry to display.
 * Display lookups prefer the entry matching the device's default locale, then English, then any
 * entry. They take the first non-empty value for each property. An entry can be serialized with
 * kotlinx and passed through Android Parcels, with a presence flag for each nullable text field.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable
import app.extension.toAppLanguageTag
import com.linecorp.caldanor.extension.KParcelable
import kotlinx.serialization.Serializable
import java.util.Locale

@Serializable
data class StickerMeta(
    var language: String,
    var description: String? = "",
    var title: String? = ""
) : KParcelable {

    fun isEnglish(): Boolean {
        return language == LanguageType.ENGLISH.code
    }

    /**
     * Null and empty count alike, so a meta with only one of the two fields set is not empty.
     */
    fun isMetaEmpty(): Boolean {
        return title.isNullOrEmpty() && description.isNullOrEmpty()
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StickerMeta> = object : Parcelable.Creator<StickerMeta> {
            override fun createFromParcel(source: Parcel): StickerMeta {
                return StickerMeta(source)
            }

            override fun newArray(size: Int): Array<StickerMeta?> {
                return arrayOfNulls(size)
            }
        }

        val properLanguage: String
            get() {
                val currentLocale = Locale.getDefault()
                val languageCode = currentLocale.toAppLanguageTag()
                // Recomputed on every read from the current default locale, and the zh-tw tag is
                // compared as zh-Hant instead.
                return if(languageCode == "zh-tw") "zh-Hant" else languageCode
            }

        fun getLocalizedStickerMeta(stickerMetaList: List<StickerMeta>): StickerMeta? {
            return stickerMetaList.firstOrNull {
                it.language == properLanguage
            }
        }

        fun getEnglishStickerMeta(stickerMetaList: List<StickerMeta>): StickerMeta? {
            return stickerMetaList.firstOrNull {
                it.isEnglish()
            }
        }

        // Localized meta first, then English, then any meta; first non-empty value wins
        private inline fun filterForMeta(
            stickerMetaList: List<StickerMeta>,
            crossinline propertyHandler: (StickerMeta) -> String?
        ): String? {

            // Both lookups run eagerly before the sequence is built, but property reads stop at
            // the first hit. Title and description may therefore come from different entries, and
            // an empty list gives null.
            return sequenceOf(getLocalizedStickerMeta(stickerMetaList))
                .plus(getEnglishStickerMeta(stickerMetaList))
                .plus(stickerMetaList).filterNotNull()
                .map { propertyHandler(it) }
                .firstOrNull { !it.isNullOrEmpty() }
        }

        fun getDisplayStickerDescription(stickerMetaList: List<StickerMeta>): String? {
            return filterForMeta(stickerMetaList) {
                it.description
            }
        }

        fun getDisplayStickerTitle(stickerMetaList: List<StickerMeta>): String? {
            return filterForMeta(stickerMetaList) {
                it.title
            }
        }
    }

    /**
     * Reads in the exact order writeToParcel writes: language, then a 1/0 flag before each of
     * description and title. A missing language makes requireNotNull throw.
     */
    constructor(source: Parcel) : this(
        requireNotNull(source.readString()),
        source.readInt().let { if (it != 0) source.readString() else null },
        source.readInt().let { if (it != 0) source.readString() else null }
    )

    /**
     * A flag of 1 precedes a present string, and a lone 0 stands for null, so the reader restores
     * null rather than a string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(language)
        val description = this.description
        if (description != null) {
            dest.writeInt(1)
            dest.writeString(description)
        } else {
            dest.writeInt(0)
        }
        val title = this.title
        if (title != null) {
            dest.writeInt(1)
            dest.writeString(title)
        } else {
            dest.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return super.describeContents()
    }
}

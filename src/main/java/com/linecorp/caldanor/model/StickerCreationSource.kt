/*
 * Describes where a sticker's image came from as a source key plus a metadata string, and turns a
 * stored key and metadata text back into an object.
 */
package com.linecorp.caldanor.model

import android.os.Parcel
import android.os.Parcelable

sealed interface StickerCreationSource : Parcelable {
    val metadata: String

    val sourceKey: String

    /**
     * metadata is the style's value string and sourceKey is always SOURCE_KEY; a parcel stores
     * only the style's enum name.
     */
    data class GoogleAI(
        val style: GoogleAIStyle,
    ) : StickerCreationSource {
        override val metadata get() = style.value

        override val sourceKey get() = SOURCE_KEY

        override fun describeContents() = 0

        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) {
            dest.writeString(style.name)
        }

        companion object {
            const val SOURCE_KEY = "google_ai"

            @JvmField
            val CREATOR: Parcelable.Creator<GoogleAI> = Creator()

            fun from(metadata: String?) = GoogleAI(style = GoogleAIStyle.from(metadata))
        }

        class Creator : Parcelable.Creator<GoogleAI> {
            /**
             * valueOf throws IllegalArgumentException for a name GoogleAIStyle lacks, and
             * requireNotNull throws for a null string.
             */
            override fun createFromParcel(parcel: Parcel) =
                GoogleAI(GoogleAIStyle.valueOf(requireNotNull(parcel.readString())))

            override fun newArray(i: Int) = arrayOfNulls<GoogleAI>(i)
        }
    }

    companion object {
        /**
         * Only SOURCE_KEY maps to a source; any other key, including null, gives null, and the
         * metadata is then ignored.
         */
        fun from(
            creationSource: String?,
            creationMetadata: String?,
        ): StickerCreationSource? =
            when (creationSource) {
                GoogleAI.SOURCE_KEY -> GoogleAI.from(creationMetadata)

                else -> null
            }
    }
}

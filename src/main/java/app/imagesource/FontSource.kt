/*
 * Models the font choice for text as a sealed, serializable type: either the built-in default or a
 * downloaded font identified by id, name and file path. The SerialName strings act as the type
 * discriminator and field names in the encoded form, so stored data only decodes while they stay
 * unchanged.
 */
package app.imagesource

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("font_source")
sealed class FontSource {
    @Serializable
    @SerialName("default")
    object DefaultFontSource: FontSource()

    @Serializable
    @SerialName("downloaded")
    class DownloadedFontSource(
        val id: Long,
        @SerialName("font_name")
        val fontName: String,
        @SerialName("font_file_path")
        val fontFilePath: String
    ) : FontSource() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DownloadedFontSource) return false
            if (id != other.id) return false
            if (fontName != other.fontName) return false
            if (fontFilePath != other.fontFilePath) return false

            return true
        }

        override fun hashCode(): Int {
            // Folds id, name and path with the multiplier 31, so two instances that are equal
            // under equals also produce the same hash.
            return 31.times(31.times(id.hashCode()) + fontName.hashCode()) + fontFilePath.hashCode()
        }

        override fun toString(): String {
            return "Downloaded(" +
                    "id=$id, " +
                    "fontName=$fontName, " +
                    "fontFilePath=$fontFilePath" +
                    ")"
        }
    }
}

/*
 * Lists the sticker kinds and maps each one to and from a string. The string comes from a
 * @SerialName on the constant if present, otherwise the lowercased name.
 */
package com.linecorp.caldanor.model

import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable(with = StickerTypeSerializer::class)
enum class StickerType {

    STATIC,
    ANIMATION;

    fun getSerializedName(): String {
        val annotation = StickerType::class.java.getField(name).getAnnotation(SerialName::class.java)
        return annotation?.value ?: name.lowercase(Locale.ROOT)
    }

    companion object {

        fun getStickerType(name: String): StickerType {
            val type = StickerType.values().firstOrNull { stickerType ->
                stickerType.getSerializedName().equals(name, true)
            }
            // Matching ignores case, so "Animation" gives ANIMATION. Unmatched names give STATIC.
            return type ?: STATIC
        }
    }
}

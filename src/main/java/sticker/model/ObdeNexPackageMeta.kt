/*
 * Serializable value pairing a language with a title; SerialName fixes the class name used when
 * serializing.
 */
package sticker.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.linecorp.caldanor.fusion.model.ObdeNexPackageMeta")
data class ObdeNexPackageMeta(
    val language: String,
    val title: String
)

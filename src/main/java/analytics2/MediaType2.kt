/*
 * Enum parameter sending key "media_type" with the value "image", "video" or "none".
 */
package analytics2

enum class MediaType2(private val mediaType: String) : EventParam {
    IMAGE("image"),
    VIDEO("video"),
    NONE("none"),
    ;

    override val key: String = "media_type"
    override val value: String = mediaType
}

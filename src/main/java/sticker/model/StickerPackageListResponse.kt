/*
 * Holds sticker packages with a nullable nextResultAfter; it is not marked @Serializable.
 */
package sticker.model

data class StickerPackageListResponse(
    val stickerPackages: List<StickerPackageDto>,
    val nextResultAfter: Long?,
)

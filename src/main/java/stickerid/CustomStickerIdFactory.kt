package stickerid

/** The id under which a sticker of the user's folder is used as a sticker in the editors. */
class CustomStickerIdFactory {
    companion object {
        fun create(stickerImageId: Long): String = "user-$stickerImageId"
    }
}

package form

/**
 * The sticker package's choice fields that must be answered before the package is submitted.
 */
enum class StickerField {
    USE_PHOTO,
    AI_GENERATED,
    SUBSCRIPTION,
}

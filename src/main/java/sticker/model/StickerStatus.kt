/*
 * Names nine sticker statuses, each paired with a string value.
 */
package sticker.model

/**
 * Each value is its constant's name in lowercase, so STOP_SALE holds "stop_sale".
 */
enum class StickerStatus(val value: String) {
    EDITING("editing"),
    WAITING_FOR_REVIEW("waiting_for_review"),
    IN_REVIEW("in_review"),
    IN_REVIEW_UNDER_PROCESSING("in_review_under_processing"),
    REJECTED("rejected"),
    APPROVED("approved"),
    READY_FOR_SALE("ready_for_sale"),
    STOP_SALE("stop_sale"),
    BANNED("banned");
}

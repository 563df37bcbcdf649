/*
 * Closed set of four friendship states; UNAVAILABLE is kept distinct from NOT_FRIEND.
 */
package sticker.model

enum class FriendStatus {
    FRIEND,
    BLOCKED,
    NOT_FRIEND,
    UNAVAILABLE,
}

/*
 * Chooses which kinds of media the picker offers: videos, photos, or both.
 */
package app.mediapicker

public enum class MediaType {
    VIDEO_ONLY,
    PHOTO_ONLY,
    PHOTO_AND_VIDEO,
}

package app.mediapermission

/**
 * Represents the type of media permission user want to access
 *
 * [IMAGE] the user wants to access only images
 *
 * [VIDEO] the user wants to access only videos
 *
 * [IMAGE_AND_VIDEO] the user wants to access photos AND videos
 */
enum class MediaPermissionType {
    IMAGE,
    VIDEO,
    /**
     * This type reaches Granted only when both image and video permissions are held.
     */
    IMAGE_AND_VIDEO,
}

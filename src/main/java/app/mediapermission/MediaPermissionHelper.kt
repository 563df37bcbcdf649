package app.mediapermission

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
import android.annotation.SuppressLint
import app.extension.isAtLeastApi33
import app.extension.isAtLeastApi34
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf

/**
 * Helper class for managing Android media permissions (images, videos, and partial media access)
 * in a [PermissionHost] (Activity or Fragment).
 *
 * It provides an abstraction layer over Android runtime permissions and handles
 * versions-specific permissions for:
 *
 * - Images only
 * - Videos only
 * - Images + Videos
 *
 * Additionally, it supports Partial media access introduced in Android 14 with readMediaVisualUserSelect
 *
 * It unifies the available status of all Permissions
 *
 * Example usage
 *
 * ```kotlin
 * val helper = MediaPermissionHelper(fragmentHost, MediaPermissionType.IMAGE_AND_VIDEO)
 *
 * val status = helper.checkStatus()
 *
 * when (status) {
 *     is PermissionStatus.Granted -> { ... }
 *     is PermissionStatus.Denied -> { ... }
 *     is PermissionStatus.HasPartialAccess -> { ... }
 * }
 * ```
 *
 * @property requester The host requesting permissions (Activity or Fragment)
 * @property mediaPermissionType The requested [MediaPermissionType].
 */
class MediaPermissionHelper(
    private val requester: PermissionHost,
    private val mediaPermissionType: MediaPermissionType,
) {


    /**
     * Each list is built once, when the class is first loaded, from the API level of the running
     * device.
     */
    companion object {

        /**
         * API 34+ adds READ_MEDIA_VISUAL_USER_SELECTED so the user can grant access to selected
         * items only. API 33 uses the granular permissions. Older levels use
         * READ_EXTERNAL_STORAGE, which covers both media kinds.
         */
        val imageAndVideoPermissions: PersistentList<String> = run {
            when {
                isAtLeastApi34() -> {
                    persistentListOf(
                        READ_MEDIA_VIDEO,
                        READ_MEDIA_IMAGES,
                        READ_MEDIA_VISUAL_USER_SELECTED,
                    )
                }

                isAtLeastApi33() -> {
                    persistentListOf(
                        READ_MEDIA_IMAGES,
                        READ_MEDIA_VIDEO,
                    )
                }

                else -> {
                    persistentListOf(
                        READ_EXTERNAL_STORAGE,
                    )
                }
            }
        }

        val videoPermissions: PersistentList<String> = run {
            when {
                isAtLeastApi34() -> {
                    persistentListOf(
                        READ_MEDIA_VIDEO,
                        READ_MEDIA_VISUAL_USER_SELECTED,
                    )
                }

                isAtLeastApi33() -> {
                    persistentListOf(
                        READ_MEDIA_VIDEO,
                    )
                }

                else -> {
                    persistentListOf(
                        READ_EXTERNAL_STORAGE,
                    )
                }
            }
        }

        val imagePermissions: PersistentList<String> = run {
            when {
                isAtLeastApi34() -> {
                    persistentListOf(
                        READ_MEDIA_IMAGES,
                        READ_MEDIA_VISUAL_USER_SELECTED,
                    )
                }

                isAtLeastApi33() -> {
                    persistentListOf(
                        READ_MEDIA_IMAGES,
                    )
                }

                else -> {
                    persistentListOf(
                        READ_EXTERNAL_STORAGE,
                    )
                }
            }
        }


        /**
         * Returns the permission list that matches the given [MediaPermissionType].
         *
         * @param type Selected media permission category.
         * @return Corresponding permission list.
         */
        private fun permissionListFor(type: MediaPermissionType): PersistentList<String> =
            when (type) {
                // The same list is used for both the launched request and checkStatus(), so both
                // paths see the same permissions.
                MediaPermissionType.IMAGE -> imagePermissions
                MediaPermissionType.VIDEO -> videoPermissions
                MediaPermissionType.IMAGE_AND_VIDEO -> imageAndVideoPermissions
            }

    }

    /**
     * Underlying launcher that performs permission requests
     */
    private val launcher = PermissionLauncher(
        requester,
        permissionListFor(mediaPermissionType)
            .toTypedArray(),
    )


    /**
     * Returns whether all required permissions for the given [MediaPermissionType]
     * are currently granted.
     *
     * @param permissions Granted permissions.
     * @param type Requested media permission type.
     * @return `true` if all required permissions are granted.
     */
    private fun hasPermissionsFor(permissions: Set<String>, type: MediaPermissionType): Boolean {
        // Only the granular permissions are checked, so the caller guards this with
        // isAtLeastApi33(). IMAGE_AND_VIDEO needs both permissions; one alone returns false.
        return when (type) {
            MediaPermissionType.IMAGE -> {
                permissions.contains(READ_MEDIA_IMAGES)
            }

            MediaPermissionType.VIDEO -> {
                permissions.contains(READ_MEDIA_VIDEO)
            }

            MediaPermissionType.IMAGE_AND_VIDEO -> {
                permissions.contains(READ_MEDIA_IMAGES) && permissions.contains(READ_MEDIA_VIDEO)
            }
        }
    }

    /**
     * Converts permission result into a unified [PermissionStatus].
     *
     * @return Unified permission status.
     */
    @SuppressLint("NewApi")
    private fun PermissionResult.toStatus(): PermissionStatus {
        // The checks below run in order: full granular access, then selected access, then legacy.
        // Moving the selected-access check first would report full grants as partial whenever
        // READ_MEDIA_VISUAL_USER_SELECTED is also held.
        return when (this) {
            // Allowed means every listed permission is held, including
            // READ_MEDIA_VISUAL_USER_SELECTED on API 34+.
            PermissionResult.Allowed -> {
                PermissionStatus.Granted
            }

            is PermissionResult.HasDeniedPermission -> {
                // Full granular permissions
                if (isAtLeastApi33() &&
                    hasPermissionsFor(
                        grantedPermissions,
                        mediaPermissionType,
                    )
                ) {
                    // Full access wins even when READ_MEDIA_VISUAL_USER_SELECTED was denied,
                    // because that permission is not needed for Granted.
                    return PermissionStatus.Granted
                }

                // Android 14 selected access detection
                if (isAtLeastApi34() &&
                    grantedPermissions
                        .contains(READ_MEDIA_VISUAL_USER_SELECTED)
                ) {
                    // Either granular permission is enough here. Example: IMAGE_AND_VIDEO with
                    // granted {READ_MEDIA_IMAGES, READ_MEDIA_VISUAL_USER_SELECTED} fails the check
                    // above but gives HasPartialAccess(true). Granted
                    // {READ_MEDIA_VISUAL_USER_SELECTED} alone gives HasPartialAccess(false).
                    val hasFullAccess: Boolean =
                        grantedPermissions.contains(
                            READ_MEDIA_IMAGES,
                        ) ||
                            grantedPermissions.contains(
                                READ_MEDIA_VIDEO,
                            )

                    // Partial access detected → treat as HasPartialAccess
                    return if (hasFullAccess) {
                        PermissionStatus.HasPartialAccess(
                            canPromoteToGranted = true,
                        )
                    } else {
                        PermissionStatus.HasPartialAccess(
                            canPromoteToGranted = false,
                        )
                    }
                }

                // Legacy permission check
                if (grantedPermissions.contains(READ_EXTERNAL_STORAGE)) {
                    // Granted sets only hold listed permissions, and only the lists below API 33
                    // contain READ_EXTERNAL_STORAGE.
                    return PermissionStatus.Granted
                }

                // Also reached when the granted set is empty.
                PermissionStatus.Denied
            }
        }
    }


    /**
     * Launches a permission request asynchronously.
     *
     * @return Updated [PermissionStatus].
     */
    suspend fun request(): PermissionStatus = launcher.awaitPermissions().toStatus()

    /**
     * Checks current permission status without launching a request.
     *
     * @return Current [PermissionStatus].
     */
    fun checkStatus(): PermissionStatus = launcher.checkPermissions().toStatus()


}

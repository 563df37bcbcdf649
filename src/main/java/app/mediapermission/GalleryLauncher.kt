/*
 * Lets the user pick one image and reports its URI, a cancel or a failure through the constructor
 * callbacks. launchGalleryFromFragment first checks free space in the sticker folder. On API 34
 * and later it then opens the document picker directly; older releases first go through a
 * SinglePermissionRequest for the media read permission, and its grant callback launches the
 * picker. GalleryContract turns the picker result into a URI or null, and galleryResultCallback
 * maps that onto the callbacks. onCreate must run before any launch, because it creates both the
 * permission request and the launcher.
 */
package app.mediapermission

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.extension.isAtLeastApi34
import app.imageutil.hasEnoughSpace
import logging.Logger2 as Logger
import java.io.IOException

/**
 * ギャラリーから写真を取り込むランチャー
 */
class GalleryLauncher(
    private val stickerFolderPath: String,
    private val activityResultRegistry: ActivityResultRegistry,

    private val onPickedImageFromGallery: (imageFileUri: Uri) -> Unit,
    private val onCancelPickingImageFromGallery: () -> Unit,
    private val onFailedPickingImageFromGallery: (e: Exception) -> Unit,
    private val onPermissionDenied: () -> Unit,
    private val onShowRequestPermissionRationale: (showRequest: () -> Unit) -> Unit
) : DefaultLifecycleObserver {

    /**
     * Builds a GalleryLauncher from a registry and callbacks only, so the implementation has to
     * supply stickerFolderPath.
     */
    interface GalleryLauncherFactory {
        fun create(
            activityResultRegistry: ActivityResultRegistry,
            onPickedImageFromGallery: (imageFileUri: Uri) -> Unit,
            onCancelPickingImageFromGallery: () -> Unit,
            onFailedPickingImageFromGallery: (e: Exception) -> Unit,
            onPermissionDenied: () -> Unit,
            onShowRequestPermissionRationale: (showRequest: () -> Unit) -> Unit
        ): GalleryLauncher
    }

    companion object {
        private val GALLERY_LAUNCHER_KEY = GalleryLauncher::class.java.name
    }

    /**
     * ギャラリーから画像を選択するためのコントラクト
     */
    private class GalleryContract : ActivityResultContract<Unit, Uri?>() {
        override fun createIntent(context: Context, input: Unit): Intent {
            // API 34 and later use ACTION_OPEN_DOCUMENT, which the launch path opens without
            // requesting a read permission; older releases use ACTION_PICK. Both filter on image
            // MIME types.
            val intent = if (isAtLeastApi34()) {
                Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*")
            } else {
                Intent(Intent.ACTION_PICK).setType("image/*")
            }
            return intent
        }

        /**
         * Any result code other than RESULT_OK, or an OK result without data, yields null, which
         * the callback treats as a cancel.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
            if (resultCode == RESULT_OK) {
                intent?.data
            } else {
                null
            }
    }

    private lateinit var permissionChecker: SinglePermissionRequest
    private lateinit var activityResultLauncher: ActivityResultLauncher<Unit>

    // region Gallery

    private fun galleryResultCallback(imageFileUri: Uri?) {
        // Exceptions thrown by onPickedImageFromGallery or onCancelPickingImageFromGallery land
        // here and are reported as failures.
        try {
            if (imageFileUri != null) {
                Logger.info("Picked an image file from the gallery at $imageFileUri")
                onPickedImageFromGallery(imageFileUri)
            } else {
                Logger.info("Canceled picking an image from the gallery.")
                onCancelPickingImageFromGallery()
            }
        } catch (e: Exception) {
            Logger.error(e, "Failed to parse the result for picking an image from the gallery.")
            onFailedPickingImageFromGallery(e)
        }
    }

    private fun onPermissionGranted() {
        try {
            // Throws if onCreate has not registered the launcher or if no activity handles the
            // intent; both cases are reported as failures.
            activityResultLauncher.launch(Unit)
        } catch (e: Exception) {
            Logger.error(e, "Failed to launch the gallery.")
            onFailedPickingImageFromGallery(e)
        }
    }

    fun launchGalleryFromFragment(fragment: Fragment) {
        try {
            // An exception from this check or from the permission request is reported through
            // onFailedPickingImageFromGallery.
            if (!hasEnoughSpace(stickerFolderPath)) {
                throw IOException("Don't have the available capacity at [$stickerFolderPath].")
            }
            // Example: on API 34 the picker opens at once; on API 30, READ_EXTERNAL_STORAGE is
            // requested first and the picker opens from the grant callback.
            if (isAtLeastApi34()) {
                onPermissionGranted()
            } else {
                permissionChecker.requestFromFragment(fragment)
            }
        } catch (e: Exception) {
            Logger.error(e, "Failed to launch the gallery.")
            onFailedPickingImageFromGallery(e)
        }
    }

    // endregion

    // region Lifecycle methods
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)

        // API 33 needs READ_MEDIA_IMAGES in place of READ_EXTERNAL_STORAGE. API 34 and later never
        // use this request, since launchGalleryFromFragment bypasses it there.
        val permission = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_EXTERNAL_STORAGE
        } else {
            Manifest.permission.READ_MEDIA_IMAGES
        }
        permissionChecker = SinglePermissionRequest(
            activityResultRegistry = activityResultRegistry,
            permission = permission,
            onPermissionGranted = ::onPermissionGranted,
            onPermissionDenied = onPermissionDenied,
            onShowRequestPermissionRationale = onShowRequestPermissionRationale,
            permissionKey = "gallery_permission_key"
        )
        owner.lifecycle.addObserver(permissionChecker)

        // Registered here because ActivityResultRegistry accepts lifecycle-bound registrations
        // only before the owner is STARTED; the registry unregisters it when the owner is
        // destroyed.
        activityResultLauncher = activityResultRegistry.register(
            GALLERY_LAUNCHER_KEY,
            owner,
            GalleryContract(),
            ::galleryResultCallback
        )
    }

    // endregion
}

/*
 * Lets the user pick an image through the system picker and reports the chosen URI, a cancel or an
 * exception through the constructor callbacks. onCreate must run, as a lifecycle observer, before
 * launchFromFragment, because it initializes the lateinit permission checker and result launcher.
 * launchFromFragment first checks free space in stickerFolderPath. When
 * SdkChecks.supportsOpenDocument() is true it launches directly; otherwise it asks
 * PermissionChecker for read access, which calls onPermissionGranted. GalleryResultContract builds
 * the picker intent and turns a non-OK result into null, which galleryResultCallback treats as a
 * cancel.
 */
package com.linecorp.caldanor.launcher

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.app.Activity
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
import java.io.IOException
import storage.StorageUtils
import logging.AppLogger
import sdk.SdkChecks

class GalleryLauncher(
    private val stickerFolderPath: String,
    private val activityResultRegistry: ActivityResultRegistry,

    private val onPickedImageFromGallery: (Uri) -> Unit,
    private val onCancelPickingImageFromGallery: () -> Unit,
    private val onFailedPickingImageFromGallery: (Exception) -> Unit,
    private val onPermissionDenied: () -> Unit,
    private val onShowRequestPermissionRationale: (() -> Unit) -> Unit,
) : DefaultLifecycleObserver {
    private lateinit var permissionChecker: PermissionChecker
    private lateinit var activityResultLauncher: ActivityResultLauncher<Unit>

    /**
     * A null URI means the pick was canceled, did not return RESULT_OK, or returned no image.
     */
    private fun galleryResultCallback(imageFileUri: Uri?) {
        // Exceptions thrown by the caller's own callbacks are also caught here and reported
        // through onFailedPickingImageFromGallery.
        try {
            if (imageFileUri != null) {
                AppLogger.info(message = "Picked an image file from the gallery at $imageFileUri")
                onPickedImageFromGallery(imageFileUri)
            } else {
                AppLogger.info(message = "Canceled picking an image from the gallery.")
                onCancelPickingImageFromGallery()
            }
        } catch (e: Exception) {
            AppLogger.error(
                exception = e,
                message = "Failed to parse the result for picking an image from the gallery.",
            )
            onFailedPickingImageFromGallery(e)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Android 13 (TIRAMISU) replaced the broad storage read permission with the images-only
        // READ_MEDIA_IMAGES for this kind of access.
        val readExternalStoragePermission = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            READ_EXTERNAL_STORAGE
        } else {
            READ_MEDIA_IMAGES
        }
        permissionChecker = PermissionChecker(
            activityResultRegistry = activityResultRegistry,
            permission = readExternalStoragePermission,
            onPermissionGranted = ::onPermissionGranted,
            onPermissionDenied = onPermissionDenied,
            onShowRequestPermissionRationale = onShowRequestPermissionRationale,
            key = "gallery_permission_key",
        )
        owner.lifecycle.addObserver(permissionChecker)

        // Uses the same key and lifecycle rules as the camera launcher, so one registry has one
        // gallery result slot.
        activityResultLauncher = activityResultRegistry.register(
            GALLERY_LAUNCHER_KEY,
            owner,
            GalleryResultContract(),
            ::galleryResultCallback,
        )
    }

    /**
     * Launch errors are reported through the failure callback instead of being thrown, both after
     * a grant and when called directly.
     */
    private fun onPermissionGranted() {
        try {
            activityResultLauncher.launch(Unit)
        } catch (e: Exception) {
            AppLogger.error(exception = e, message = "Failed to launch the gallery.")
            onFailedPickingImageFromGallery(e)
        }
    }

    fun launchFromFragment(fragment: Fragment) {
        try {
            if (!StorageUtils.hasAvailableCapacity(folderPath = stickerFolderPath)) {
                throw IOException("Don't have the available capacity at [$stickerFolderPath].")
            }

            // ACTION_OPEN_DOCUMENT grants access to the chosen document itself, so this branch
            // skips the runtime permission; the condition must match createIntent.
            if (SdkChecks.supportsOpenDocument()) {
                onPermissionGranted()
            } else {
                permissionChecker.checkPermissionFromFragment(fragment)
            }
        } catch (e: Exception) {
            AppLogger.error(exception = e, message = "Failed to launch the gallery.")
            onFailedPickingImageFromGallery(e)
        }
    }

    /**
     * Takes no input; the Unit type only fits the launcher's generic signature.
     */
    private class GalleryResultContract : ActivityResultContract<Unit, Uri?>() {
        override fun createIntent(context: Context, input: Unit): Intent {
            return if (SdkChecks.supportsOpenDocument()) {
                Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*")
            } else {
                Intent(Intent.ACTION_PICK).setType("image/*")
            }
        }

        /**
         * A cancel, another result code, or an OK result with no data all give null.
         */
        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            return if (resultCode == Activity.RESULT_OK) {
                intent?.data
            } else {
                null
            }
        }
    }

    /**
     * A fun interface, so a lambda can supply the factory.
     */
    fun interface GalleryLauncherFactory {
        fun create(
            activityResultRegistry: ActivityResultRegistry,
            onPickedImageFromGallery: (Uri) -> Unit,
            onCancelPickingImageFromGallery: () -> Unit,
            onFailedPickingImageFromGallery: (Exception) -> Unit,
            onPermissionDenied: () -> Unit,
            onShowRequestPermissionRationale: (() -> Unit) -> Unit,
        ): GalleryLauncher
    }

    companion object {
        private val GALLERY_LAUNCHER_KEY = GalleryLauncher::class.java.name
    }
}

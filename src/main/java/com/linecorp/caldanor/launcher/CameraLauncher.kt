/*
 * Takes a photo with the system camera and hands its URI back through the constructor callbacks.
 * There are two paths. In the first, launchFromActivity or launchFromFragment checks free space in
 * the temp folder, then asks PermissionChecker for CAMERA, and onPermissionGranted sends
 * TakePicture to a FileProvider URI for a fixed temp file. In the second, the suspending takePhoto
 * requests requiredPermissions, checks device capacity, and sends TakePicture to a new MediaStore
 * entry kept in publicImageUri. Both paths end in cameraResultCallback. The instance must observe
 * a lifecycle so that onCreate initializes the lateinit checker and launcher before any launch
 * call, and saveState/restoreState carry publicImageUri across recreation.
 */
package com.linecorp.caldanor.launcher

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import coil.Coil
import permissions.PermissionRequest
import permissions.PermissionRequester
import permissions.PermissionResult
import java.io.File
import java.io.IOException
import storage.MediaStoreUtils
import storage.StorageUtils
import logging.AppLogger
import sdk.SdkChecks

class CameraLauncher(
    private val context: Context,
    private val tempCameraImageFileFolderPath: String,
    private val activityResultRegistry: ActivityResultRegistry,

    private val onTookPicture: (Uri) -> Unit,
    private val onCanceledTakingPicture: () -> Unit,
    private val onFailedTakingPicture: (Exception) -> Unit,
    private val onPermissionDenied: () -> Unit,
    private val onShowRequestPermissionRationale: (() -> Unit) -> Unit,

    private val fileProviderAuthorities: String,
    private val permissionRequester: PermissionRequester?,
) : DefaultLifecycleObserver {
    /**
     * Only feeds permissionRequest for takePhoto; before scoped storage the MediaStore write also
     * needs WRITE_EXTERNAL_STORAGE.
     */
    private val requiredPermissions: Array<String> =
        if (!SdkChecks.isScopedStorage()) {
            arrayOf(CAMERA, WRITE_EXTERNAL_STORAGE)
        } else {
            arrayOf(CAMERA)
        }

    private val permissionRequest: PermissionRequest? =
        permissionRequester?.let { PermissionRequest(it, requiredPermissions) }

    /**
     * The name is fixed, so each temp-file capture overwrites the previous one.
     */
    private val tempCameraImageFile = File(tempCameraImageFileFolderPath, "stamp_temp.jpg")
    private val tempCameraImageUri = FileProvider.getUriForFile(
        context,
        fileProviderAuthorities,
        tempCameraImageFile,
    )

    private lateinit var permissionChecker: PermissionChecker
    private lateinit var launcher: ActivityResultLauncher<Uri>

    /**
     * Set only by takePhoto, so that a second call is ignored until cameraResultCallback or a
     * failure clears it.
     */
    private var isTakingPhoto: Boolean = false

    // MediaStore entry the camera writes to when the photo is taken via takePhoto.
    private var publicImageUri: Uri? = null

    private val imageCacheProvider = Coil.imageLoader(context)

    /**
     * Receives the TakePicture result for both launch paths; true means the camera reported that
     * it wrote to the URI passed to launch.
     */
    private fun cameraResultCallback(isImageSaved: Boolean) {
        try {
            if (isImageSaved) {
                // A non-null publicImageUri means the takePhoto path was used; the launch methods
                // reset it to null, so they fall back to the temp file.
                val imageFileUri = publicImageUri ?: tempCameraImageUri

                AppLogger.info("Saved camera image file at $imageFileUri")

                // Evict the image from the memory cache
                evictCachedImage(imageFileUri)

                onTookPicture(imageFileUri)
            } else {
                AppLogger.info("Canceled taking photo.")

                // Clean up only the incomplete public entry
                deletePublicImage()

                onCanceledTakingPicture()
            }
        } catch (e: Exception) {
            AppLogger.error(e, "Failed to parse the camera result.")

            // Clean up only the incomplete public entry
            deletePublicImage()

            onFailedTakingPicture(e)
        } finally {
            // Runs on success, cancel and failure alike, so takePhoto is never blocked after one
            // result.
            isTakingPhoto = false
        }
    }

    /**
     * Does nothing on the temp-file path; a failed delete is only logged, so cleanup never
     * replaces the caller's cancel or failure callback.
     */
    private fun deletePublicImage() {
        val uri = publicImageUri ?: return
        try {
            MediaStoreUtils.deleteImage(context.contentResolver, uri)
        } catch (e: Exception) {
            AppLogger.error(e, "Failed to delete the public image file.")
        }
    }

    /**
     * The temp file keeps the same URI across captures, so a cached bitmap for that key would show
     * the old photo without this eviction.
     */
    private fun evictCachedImage(uri: Uri) {
        val uriString = uri.toString()
        val cache = imageCacheProvider.memoryCache ?: return

        // filter copies the matching keys into a list first, so the removals do not change the key
        // set while it is being read.
        cache.keys
            .filter { it.key == uriString }
            .forEach { imageCacheProvider.memoryCache?.remove(it) }
    }

    /**
     * Registering with owner here, before the owner is started, is what the Activity Result API
     * requires; the launcher then stays tied to that lifecycle.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        permissionChecker = PermissionChecker(
            activityResultRegistry = activityResultRegistry,
            permission = CAMERA,
            onPermissionGranted = ::onPermissionGranted,
            onPermissionDenied = onPermissionDenied,
            onShowRequestPermissionRationale = onShowRequestPermissionRationale,
            key = "camera_permission_key",
        )
        owner.lifecycle.addObserver(permissionChecker)

        launcher = activityResultRegistry.register(
            CAMERA_LAUNCHER_KEY,
            owner,
            ActivityResultContracts.TakePicture(),
            ::cameraResultCallback,
        )
    }

    /**
     * Called by PermissionChecker only after CAMERA is granted; always targets the temp file URI,
     * never publicImageUri.
     */
    private fun onPermissionGranted() {
        try {
            launcher.launch(tempCameraImageUri)
        } catch (e: Exception) {
            AppLogger.error(e, "Failed to launch the camera.")
            onFailedTakingPicture(e)
        }
    }

    /**
     * Clearing publicImageUri first makes cameraResultCallback report the temp file rather than a
     * stale MediaStore entry.
     */
    fun launchFromActivity(activity: Activity) {
        publicImageUri = null
        try {
            // Only IOException is caught, so any other exception from the permission check reaches
            // the caller.
            if (!StorageUtils.hasAvailableCapacity(tempCameraImageFileFolderPath)) {
                throw IOException("Don't have the available capacity at [$tempCameraImageFileFolderPath].")
            }

            permissionChecker.checkPermissionFromActivity(activity)
        } catch (e: IOException) {
            AppLogger.error(e, "Failed to launch the camera.")
            onFailedTakingPicture(e)
        }
    }

    fun launchFromFragment(fragment: Fragment) {
        publicImageUri = null
        try {
            if (!StorageUtils.hasAvailableCapacity(tempCameraImageFileFolderPath)) {
                throw IOException("Don't have the available capacity at [$tempCameraImageFileFolderPath].")
            }

            permissionChecker.checkPermissionFromFragment(fragment)
        } catch (e: IOException) {
            AppLogger.error(e, "Failed to launch the camera.")
            onFailedTakingPicture(e)
        }
    }

    /**
     * Without this after recreation, publicImageUri is null and the callback would report the temp
     * file URI instead of the MediaStore entry.
     */
    fun restoreState(savedInstanceState: Bundle) {
        publicImageUri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            @Suppress("DEPRECATION")
            savedInstanceState.getParcelable("public_image_uri_key") as? Uri
        } else {
            savedInstanceState.getParcelable("public_image_uri_key", Uri::class.java)
        }
    }

    /**
     * Writes nothing when publicImageUri is null, and restoreState then reads null back.
     */
    fun saveState(outState: Bundle) {
        publicImageUri?.let {
            outState.putParcelable("public_image_uri_key", it)
        }
    }

    /**
     * A null permissionRequest, from a missing permissionRequester, gives a null result, which is
     * not Granted, so onPermissionDenied runs.
     */
    suspend fun takePhoto(activity: Activity) {
        if (isTakingPhoto) return
        isTakingPhoto = true

        // Without a permission request the result is null and handled as denied
        val permissionResult = permissionRequest?.request()
        if (permissionResult !is PermissionResult.Granted) {
            isTakingPhoto = false
            onPermissionDenied()
            return
        }

        val appContext = activity.applicationContext

        // Checks whole-device capacity, unlike the folder check in the launch methods, because the
        // photo goes to shared media storage.
        if (!StorageUtils.hasDeviceCapacity(appContext)) {
            isTakingPhoto = false
            onFailedTakingPicture(IOException("Not enough available capacity on the device."))
            return
        }

        try {
            val uri = MediaStoreUtils.createImageUri(activity.contentResolver)
                ?: throw IOException("Failed to create MediaStore entry")
            // Stored before launch so that the callback returns this URI, and so that
            // deletePublicImage can remove the entry if the launch throws.
            publicImageUri = uri
            launcher.launch(uri)
        } catch (e: Exception) {
            AppLogger.error(e)

            isTakingPhoto = false

            deletePublicImage()

            onFailedTakingPicture(e)
        }
    }

    interface CameraLauncherFactory {
        fun create(
            activityResultRegistry: ActivityResultRegistry,
            onTookPicture: (Uri) -> Unit,
            onCanceledTakingPicture: () -> Unit,
            onFailedTakingPicture: (Exception) -> Unit,
            onPermissionDenied: () -> Unit,
            onShowRequestPermissionRationale: (() -> Unit) -> Unit,
            permissionRequester: PermissionRequester? = null,
        ): CameraLauncher
    }

    companion object {
        /**
         * The class name is the registry key, so one registry has one camera result slot.
         */
        private val CAMERA_LAUNCHER_KEY = CameraLauncher::class.java.name
    }
}

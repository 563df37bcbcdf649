/*
 * Takes a photo with the system camera through one of two flows and reports the outcome through
 * the constructor callbacks. In the first flow, launchCamera and launchCameraFromFragment check
 * free space and ask for CAMERA through a SinglePermissionRequest; once it is granted, the camera
 * writes to a fixed FileProvider temp file. In the second flow, takePhoto waits for permissions
 * through the optional PermissionHost, creates a MediaStore entry and has the camera write there.
 * Both flows end in cameraResultCallback, which uses pendingImageUri if it is set and the temp URI
 * otherwise. onCreate must run before any launch, and saveState and restoreState carry
 * pendingImageUri across recreation.
 */
package app.mediapermission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.extension.isSupportedPlatform
import app.imageutil.deleteImageUri
import app.imageutil.hasEnoughExternalStorage
import app.imageutil.hasEnoughSpace
import app.imageutil.insertImageUri
import logging.Logger2 as Logger
import coil.imageLoader
import java.io.File
import java.io.IOException

/**
 * カメラ撮影を実行するランチャー
 */
class CameraLauncher(
    private val context: Context,
    private val tempCameraImageFileFolderPath: String,
    private val activityResultRegistry: ActivityResultRegistry,

    private val onTookPicture: (imageUri: Uri) -> Unit,
    private val onCanceledTakingPicture: () -> Unit,
    private val onFailedTakingPicture: (e: Exception) -> Unit,
    private val onPermissionDenied: () -> Unit,
    private val onShowRequestPermissionRationale: (showRequest: () -> Unit) -> Unit,

    private val fileProviderAuthorities: String,

    /**
     * non-null の場合、PermissionHost 経由で権限リクエストを行う。
     */
    private val permissionRequester: PermissionHost?
) : DefaultLifecycleObserver {

    /**
     * Builds a CameraLauncher from a registry and callbacks, so the implementation has to supply
     * the context, folder and authority. permissionRequester defaults to null, and with null
     * takePhoto always reports onPermissionDenied.
     */
    interface CameraLauncherFactory {
        fun create(
            activityResultRegistry: ActivityResultRegistry,
            onTookPicture: (imageUri: Uri) -> Unit,
            onCanceledTakingPicture: () -> Unit,
            onFailedTakingPicture: (e: Exception) -> Unit,
            onPermissionDenied: () -> Unit,
            onShowRequestPermissionRationale: (showRequest: () -> Unit) -> Unit,
            permissionRequester: PermissionHost? = null
        ): CameraLauncher
    }

    companion object {
        /**
         * Bundle key under which saveState stores pendingImageUri and restoreState reads it back.
         */
        private const val PUBLIC_IMAGE_URI_STATE_KEY = "public_image_uri_key"
        /**
         * Key that registers the TakePicture launcher in activityResultRegistry.
         */
        private val CAMERA_LAUNCHER_KEY = CameraLauncher::class.java.name
    }

    /**
     * Set in onCreate; launching before then throws because the lateinit property is still
     * uninitialized.
     */
    private lateinit var launcher: ActivityResultLauncher<Uri>
    /**
     * MediaStore URI created by takePhoto. It is null in the temp-file flow, where
     * cameraResultCallback falls back to tempImageUri, and it is the entry deleted on cancel or
     * failure.
     */
    private var pendingImageUri: Uri? = null
    // カメラ撮影用の一時ファイルと、その FileProvider URI
    private val tempImageFile = File(tempCameraImageFileFolderPath, "stamp_temp.jpg")
    /**
     * Resolved at construction, so fileProviderAuthorities must cover
     * tempCameraImageFileFolderPath or FileProvider throws here. The file name is fixed, so every
     * temp-file photo reuses the same URI, and the result callback evicts that URI from Coil's
     * memory cache before reporting it.
     */
    private val tempImageUri: Uri =
        FileProvider.getUriForFile(
            context,
            fileProviderAuthorities,
            tempImageFile
        )
    private val imageLoader = context.imageLoader
    /**
     * Permissions awaited by takePhoto: CAMERA alone when isSupportedPlatform() is true, otherwise
     * CAMERA plus WRITE_EXTERNAL_STORAGE. The temp-file flow asks only for CAMERA.
     */
    private val requiredPermissions: Array<String> =
        if (isSupportedPlatform()) {
            arrayOf(
                /* 0 */          Manifest.permission.CAMERA
            )
        } else {
            arrayOf(
                /* 0 */          Manifest.permission.CAMERA,
                /* 1 */          Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    /**
     * Blocks a second takePhoto while a capture is pending. It is cleared on each takePhoto exit
     * that does not launch, and in cameraResultCallback.
     */
    private var isLaunching = false

    // カメラ撮影権限リクエスター
    private lateinit var permissionChecker: SinglePermissionRequest

    // PermissionHost 経由で権限リクエスト（permissionRequester != null の場合のみ使用）
    private val permissionRequest = permissionRequester?.let {
        // Null without a PermissionHost; takePhoto then treats the null result as a denial.
        PermissionLauncher(it, requiredPermissions)
    }

    // region Camera

    private fun cameraResultCallback(isImageSaved: Boolean) {
        // Exceptions from the callbacks are routed to onFailedTakingPicture, and the finally block
        // re-enables takePhoto whatever the outcome.
        try {
            if (isImageSaved) {
                // Example: after takePhoto, pendingImageUri holds the MediaStore URI and that URI
                // is reported; after launchCamera it is null and the temp FileProvider URI is
                // reported.
                val imageFileUri = pendingImageUri ?: tempImageUri
                Logger.info("Saved camera image file at $imageFileUri")
                removeCachedImage(uri = imageFileUri)
                onTookPicture(imageFileUri)
            } else {
                Logger.info("Canceled taking photo.")
                // Removes the MediaStore entry created by takePhoto so a cancelled capture leaves
                // no empty image; it does nothing when pendingImageUri is null.
                deletePublicImage()
                onCanceledTakingPicture()
            }
        } catch (e: Exception) {
            Logger.error(e, "Failed to parse the camera result.")
            deletePublicImage()
            onFailedTakingPicture(e)
        } finally {
            isLaunching = false
        }
    }

    // Coil のメモリキャッシュから該当 URI のエントリを削除する
    private fun removeCachedImage(uri: Uri) {
        val uriString = uri.toString()
        // Matches on the key string alone, whatever the extras, so every cached variant of the URI
        // is removed; a null memory cache leaves nothing to do.
        val keys = imageLoader.memoryCache?.keys
            ?.filter { key -> key.key == uriString }

        keys?.forEach { key ->
            imageLoader.memoryCache?.remove(key)
        }
    }

    /**
     * カメラ権限が付与された後にこの関数が呼ばれ、カメラを起動する
     */
    private fun onPermissionGranted() {
        try {
            // Reached only from the SinglePermissionRequest grant callback; launch failures go to
            // onFailedTakingPicture instead of propagating.
            launcher.launch(tempImageUri)
        } catch (e: Exception) {
            Logger.error(e, "Failed to launch the camera.")
            onFailedTakingPicture(e)
        }
    }

    /**
     * カメラ撮影権限を確認してからカメラを起動する
     */
    fun launchCamera(activity: Activity) {
        // Only free space in the temp folder is checked here. An IOException is reported through
        // onFailedTakingPicture, and other exceptions propagate.
        pendingImageUri = null // 前回の URI をリセット
        try {
            if (!hasEnoughSpace(tempCameraImageFileFolderPath)) {
                throw IOException("Don't have the available capacity at [$tempCameraImageFileFolderPath].")
            }
            permissionChecker.requestFromActivity(activity)
        } catch (e: IOException) {
            Logger.error(e, "Failed to launch the camera.")
            onFailedTakingPicture(e)
        }
    }

    /**
     * Same flow as launchCamera, with the permission request issued from the fragment.
     */
    fun launchCameraFromFragment(fragment: Fragment) {
        pendingImageUri = null // 前回の URI をリセット
        try {
            if (!hasEnoughSpace(tempCameraImageFileFolderPath)) {
                throw IOException("Don't have the available capacity at [$tempCameraImageFileFolderPath].")
            }
            permissionChecker.requestFromFragment(fragment)
        } catch (e: IOException) {
            Logger.error(e, "Failed to launch the camera.")
            onFailedTakingPicture(e)
        }
    }

    // endregion

    // region MediaStore helper methods

    /**
     * URI を保存する
     */
    fun saveState(outState: Bundle) {
        // Nothing is written when no MediaStore capture is pending, so the key is absent and
        // restoreState then sets pendingImageUri to null.
        pendingImageUri?.let { uri ->
            outState.putParcelable(PUBLIC_IMAGE_URI_STATE_KEY, uri)
        }
    }

    /**
     * 保存したインスタンス状態を復元する
     */
    fun restoreState(savedInstanceState: Bundle) {
        // Below API 33 the untyped getParcelable is used with a safe cast, so a value of another
        // type yields null; API 33 and later use the typed overload.
        val restored =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                @Suppress("DEPRECATION")
                (savedInstanceState.getParcelable<Parcelable>(PUBLIC_IMAGE_URI_STATE_KEY) as? Uri)
            } else {
                savedInstanceState.getParcelable(
                    PUBLIC_IMAGE_URI_STATE_KEY, Uri::class.java
                )
            }
        pendingImageUri = restored
    }

    /**
     * Failures are logged and swallowed so that the caller's cancel or failure callback still
     * runs.
     */
    private fun deletePublicImage() {
        pendingImageUri?.let { uri ->
            try {
                deleteImageUri(context.contentResolver, uri)
            } catch (e: Exception) {
                Logger.error(e, "Failed to delete the public image file.")
            }
        }
    }

    /**
     * 権限と空き容量を確認し、MediaStore に作成した URI へ撮影する
     */
    suspend fun takePhoto(activity: Activity) {
        // A second call while a capture is running returns without any callback.
        if (isLaunching) return
        isLaunching = true

        // Suspends until the PermissionHost answers. Anything other than PermissionResult.Allowed,
        // including null from a missing host, ends with onPermissionDenied.
        val permResult = permissionRequest?.awaitPermissions()
        if (permResult !is PermissionResult.Allowed) {
            isLaunching = false
            onPermissionDenied()
            return
        }

        val applicationContext = activity.applicationContext
        // Checks device-wide external storage, unlike the temp-folder check in launchCamera.
        if (!hasEnoughExternalStorage(applicationContext)) {
            isLaunching = false
            onFailedTakingPicture(IOException("Not enough available capacity on the device."))
            return
        }

        // Cleared before the insert so a failed insert cannot delete a URI left from an earlier
        // capture.
        pendingImageUri = null // 前回の URI をリセット
        try {
            val uri = insertImageUri(activity.contentResolver)
                ?: throw IOException("Failed to create MediaStore entry")

            // Stored before launching so that cancel, failure and saveState all see the new entry.
            pendingImageUri = uri
            launcher.launch(uri)
        } catch (e: Exception) {
            Logger.exception(e)
            isLaunching = false
            // Deletes the entry when the insert succeeded but the launch threw.
            deletePublicImage()
            onFailedTakingPicture(e)
        }
    }
    // endregion

    // region Lifecycle methods

    override fun onCreate(owner: LifecycleOwner) {
        // Must run before the owner reaches STARTED, because ActivityResultRegistry.register with
        // a LifecycleOwner throws after that; both launch flows depend on the properties set here.
        super.onCreate(owner)

        permissionChecker = SinglePermissionRequest(
            activityResultRegistry = activityResultRegistry,
            permission = Manifest.permission.CAMERA,
            onPermissionGranted = ::onPermissionGranted,
            onPermissionDenied = onPermissionDenied,
            onShowRequestPermissionRationale = onShowRequestPermissionRationale,
            permissionKey = "camera_permission_key"
        )
        // Registered so that SinglePermissionRequest receives the owner's lifecycle events.
        owner.lifecycle.addObserver(permissionChecker)

        // The registry unregisters this launcher when the owner is destroyed.
        launcher = activityResultRegistry.register(
            CAMERA_LAUNCHER_KEY,
            owner,
            ActivityResultContracts.TakePicture(),
            ::cameraResultCallback
        )
    }

    // endregion
}

/*
 * Asks for one runtime permission and reports the outcome through the given callbacks. The object
 * must be added as an observer of a lifecycle so that onCreate registers the launcher under
 * permissionKey; either request method called before that fails because launcher is still unset.
 * Each request method first calls onPermissionGranted when the permission is already held, and
 * otherwise either hands a relaunch action to the rationale callback or launches straight away.
 */
package app.mediapermission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Requests a single runtime permission; its launcher is registered when the observed lifecycle reaches onCreate.
 */
class SinglePermissionRequest(
    private val activityResultRegistry: ActivityResultRegistry,
    private val permission: String,
    private var onPermissionGranted: () -> Unit,
    private val onPermissionDenied: () -> Unit,
    private val onShowRequestPermissionRationale: (requestPermission: () -> Unit) -> Unit,
    private val permissionKey: String,
) : DefaultLifecycleObserver {


    private lateinit var launcher: ActivityResultLauncher<String>


    /**
     * The registry calls this with the user's answer, and exactly one of the two callbacks runs
     * per result.
     */
    private fun permissionResultCallback(isGranted: Boolean) {
        if (isGranted) {
            onPermissionGranted()
            return
        }
        onPermissionDenied()
    }

    /**
     * request permission from the activity
     */
    fun requestFromActivity(activity: Activity) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted()
            return
        }

        // When a rationale should be shown, nothing is launched here; the rationale callback
        // receives a lambda and must invoke it for the request to happen.
        if (activity.shouldShowRequestPermissionRationale(permission)) {
            onShowRequestPermissionRationale {
                launcher.launch(permission)
            }
            return
        } else {
            launcher.launch(permission)
        }
    }

    /**
     * request permission from the [fragment]
     */
    fun requestFromFragment(fragment: Fragment) {
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted()
            return
        }
        if (fragment.shouldShowRequestPermissionRationale(permission)) {
            onShowRequestPermissionRationale {
                launcher.launch(permission)
            }
            return
        }
        launcher.launch(permission)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Registering with owner lets the registry drop this registration when that owner is
        // destroyed, and permissionKey must be unique within the registry.
        launcher = activityResultRegistry.register(
            permissionKey,
            owner,
            ActivityResultContracts.RequestPermission(),
            ::permissionResultCallback,
        )
    }
}

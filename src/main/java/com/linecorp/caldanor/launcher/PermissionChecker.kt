/*
 * Runs a runtime-permission request for one permission string and reports the outcome through the
 * grant and deny callbacks. The instance must first observe a lifecycle so that onCreate registers
 * the launcher. Until then, any branch that reaches launch throws because the lateinit launcher is
 * still unset. Each check calls the grant callback at once if the permission is already held.
 * Otherwise it either passes a request lambda to the rationale callback or launches the system
 * prompt directly.
 */
package com.linecorp.caldanor.launcher

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class PermissionChecker(
    private val activityResultRegistry: ActivityResultRegistry,
    private val permission: String,
    private var onPermissionGranted: () -> Unit,
    private val onPermissionDenied: () -> Unit,
    private val onShowRequestPermissionRationale: (requestPermission: () -> Unit) -> Unit,
    private val key: String
) : DefaultLifecycleObserver {
    private lateinit var launcher: ActivityResultLauncher<String>
    
    private fun permissionResultCallback(isGranted: Boolean) {
        if (isGranted) {
            onPermissionGranted()
        } else {
            onPermissionDenied()
        }
    }

    fun checkPermissionFromActivity(activity: Activity) {
        if (ContextCompat.checkSelfPermission(
                activity, permission
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            onPermissionGranted()
        } else if (activity.shouldShowRequestPermissionRationale(permission)) {
            // No request is made unless the rationale callback invokes this lambda, so neither
            // result callback fires if it never does.
            onShowRequestPermissionRationale {
                launcher.launch(permission)
            }
        } else {
            launcher.launch(permission)
        }
    }

    fun checkPermissionFromFragment(fragment: Fragment) {
        if (ContextCompat.checkSelfPermission(
                fragment.requireContext(), permission
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            onPermissionGranted()
        } else if (fragment.shouldShowRequestPermissionRationale(permission)) {
            onShowRequestPermissionRationale {
                launcher.launch(permission)
            }
        } else {
            launcher.launch(permission)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // The key identifies this registration within the registry.
        launcher = activityResultRegistry.register(
            key,
            owner,
            ActivityResultContracts.RequestPermission(),
            ::permissionResultCallback
        )
    }
}

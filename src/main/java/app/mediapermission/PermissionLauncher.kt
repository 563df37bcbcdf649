package app.mediapermission

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import app.imageutil.hasAllPermissions
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * permissionList is the list of permission we want to request
 */
class PermissionLauncher(
    private val requester: PermissionHost,
    private val permissionList: Array<String>,
) {

    /**
     * registerForActivityResult throws once the host is STARTED. This check fails early with a
     * clearer message, so the helper must be built during creation.
     */
    init {
        require(requester.lifecycle.currentState < Lifecycle.State.STARTED) {
            "The instance need to be created before the lifecycle is STARTED"
        }
    }

    // store the suspend cont to resume
    private var pendingContinuation: CancellableContinuation<PermissionResult>? = null

    /**
     * The init block above runs first because initializers run in declaration order. Registration
     * then happens during construction.
     */
    private val launcher = requester.launch(ActivityResultContracts.RequestMultiplePermissions()) { handleResult(it) }

    /**
     * handle the permission result from [launcher]
     * if the permission list contains declined permission (permission = false)
     * then we return [PermissionResult.HasDeniedPermission]
     *
     * if all permission are granted ( permission = true) then resume with [PermissionResult.Allowed]
     */
    private fun handleResult(permissions: Map<String, Boolean>) {
        // An empty map (request interrupted) counts every requested permission as declined.
        // Otherwise permissions missing from the map count as neither declined nor allowed.
        val declinedPermission: Set<String> = if (permissions.isEmpty()) {
            permissionList.toSet()
        } else {
            permissions.filterValues { isGranted -> !isGranted }.keys
        }
        val allowedPermission: Set<String> = permissions.filterValues { isGranted -> isGranted }.keys
        val result = if (declinedPermission.isNotEmpty()) {
            PermissionResult.HasDeniedPermission(
                grantedPermissions = allowedPermission,
                deniedPermissions = declinedPermission,
            )
        } else {
            PermissionResult.Allowed
        }
        // The continuation is null when no request is being awaited. Clearing it after resuming
        // stops a later result from resuming it twice.
        pendingContinuation?.resume(result)
        pendingContinuation = null
    }

    /**
     * check given [permissionList] is it has been granted , deny or not granted
     * unlike using [awaitPermissions]
     * this is a direct call without need to wait for user to allow or deny it
     * @return [PermissionResult]
     */
    fun checkPermissions(): PermissionResult {
        // This is the fast path. Otherwise each permission is checked on its own, and "denied"
        // here includes permissions that were never asked for.
        if (requester.context.hasAllPermissions(permissionList)) return PermissionResult.Allowed
        val (granted, denied) = permissionList.partition { permission ->
            requester.context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        }
        return PermissionResult.HasDeniedPermission(
            grantedPermissions = granted.toSet(),
            deniedPermissions = denied.toSet(),
        )
    }

    /**
     * find if a coroutine is pending
     */
    fun isPending(): Boolean = pendingContinuation?.isActive ?: false

    /**
     * suspend function that launches the permission request and waits for the result
     * the method will launch a permission request only if its not granted
     */
    suspend fun awaitPermissions(): PermissionResult {
        // The system dialog is launched only when something is still missing.
        if (requester.context.hasAllPermissions(permissionList)) return PermissionResult.Allowed
        return suspendCancellableCoroutine { cont ->
            pendingContinuation?.cancel()
            pendingContinuation = cont
            launcher.launch(permissionList)
        }
    }
}

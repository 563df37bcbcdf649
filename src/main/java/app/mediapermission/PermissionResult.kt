package app.mediapermission

/**
 * Const of the result of the request from the [PermissionLauncher]
 *
 * [Allowed] represents the full granted state if its given in the request
 *
 * [HasDeniedPermission] represent the request has some permission denied
 */
sealed interface PermissionResult {

    /**
     * "true" when the list of permission from the request all permission has been denied
     * @return boolean
     */
    val isAllDenied: Boolean

    /**
     * Represents fully granted state, and no denied state
     */
    object Allowed : PermissionResult {
        /**
         * A fully granted result is never all denied.
         */
        override val isAllDenied: Boolean = false
    }

    /**
     * Represents that some permissions are granted and some denied
     * from the request list
     *
     * @property grantedPermissions set of the permission from request that is granted
     * @property deniedPermissions set of the permission from request that is denied
     */
    data class HasDeniedPermission(
        val grantedPermissions: Set<String>,
        private val deniedPermissions: Set<String>,
    ) : PermissionResult {
        /**
         * True only when nothing from the request was granted. deniedPermissions is private but
         * still takes part in equals and hashCode.
         */
        override val isAllDenied: Boolean = grantedPermissions.isEmpty()
    }
}

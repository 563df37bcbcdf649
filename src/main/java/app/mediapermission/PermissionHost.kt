/*
 * Lets permission code work the same way with an Activity or a Fragment: each host exposes a
 * Context, a Lifecycle and a way to register a multiple-permission contract whose callback
 * receives each requested permission mapped to whether it was granted.
 */
package app.mediapermission

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

/**
 * abstracts activities with fragments to avoid dual implementation
 */
sealed interface PermissionHost {
    val context: Context
    val lifecycle: Lifecycle

    /**
     * This only registers; the returned launcher is launched later by the caller.
     */
    fun launch(
        contract: ActivityResultContracts.RequestMultiplePermissions,
        callback: (Map<String, Boolean>) -> Unit,
    ): ActivityResultLauncher<Array<String>>

    class ActivityHost(private val activity: ComponentActivity) : PermissionHost {
        override val context: Context = activity
        override val lifecycle = activity.lifecycle

        override fun launch(
            contract: ActivityResultContracts.RequestMultiplePermissions,
            callback: (Map<String, Boolean>) -> Unit,
        ): ActivityResultLauncher<Array<String>> = activity.registerForActivityResult(
            contract,
            callback,
        )
    }

    class FragmentHost(private val fragment: Fragment) : PermissionHost {
        /**
         * This is a getter, so requireContext runs on every read and throws while the fragment is
         * not attached, whereas the activity host reads its context once at construction.
         */
        override val context: Context
            get() = fragment.requireContext()
        override val lifecycle = fragment.lifecycle

        override fun launch(
            contract: ActivityResultContracts.RequestMultiplePermissions,
            callback: (Map<String, Boolean>) -> Unit,
        ): ActivityResultLauncher<Array<String>> = fragment.registerForActivityResult(
            contract,
            callback,
        )
    }
}

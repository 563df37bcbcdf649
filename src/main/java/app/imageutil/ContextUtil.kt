/*
 * Context helpers: a permission check over a list, and an activity-options bundle built with
 * animation resource ids 0.
 */
package app.imageutil

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat

fun Context.hasAllPermissions(permissionList: Array<String>): Boolean {
  // True only when every permission is granted; an empty array gives true.
  return !permissionList.any { permission ->
    ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
  }
}

fun Context.getOptionsBundle(): Bundle {
  val optionBundle =
    ActivityOptionsCompat.makeCustomAnimation(this, 0, 0).toBundle()
  return optionBundle ?: Bundle()
}

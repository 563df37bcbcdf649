package app.extension

import android.content.Context

/**
 * Returns the installed package's version name, or an empty string when it is null.
 */
fun Context.applicationVersion(): String {
    @Suppress("DEPRECATION")
    val versionName = packageManager.getPackageInfo(packageName, 0).versionName
    return versionName.orEmpty()
}

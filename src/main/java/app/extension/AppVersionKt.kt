package app.extension

import android.content.Context

/**
 * The installed app's versionName from the package manager, or "" when it has none.
 */
fun Context.readAppVersionName(): String =
    packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()

/*
 * Builds a User-Agent string from the app version, Android release and device model.
 */
package app.extension

import android.content.Context
import android.os.Build

fun Context.getUserAgent(): String {
    val appVersion: String = readAppVersionName()
    val androidVersion: String = Build.VERSION.RELEASE
    val deviceModel: String = Build.MODEL
    // Format: name/version (Android release; model).
    return "UserStickers/$appVersion (Android $androidVersion; $deviceModel)"
}

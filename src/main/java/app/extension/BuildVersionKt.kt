/*
 * Boolean checks of the running Android API level; isSupportedPlatform returns true on every
 * device.
 */
package app.extension

import android.os.Build

fun isSupportedPlatform(): Boolean = true

fun isAtLeastApi31(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
fun isAtLeastApi33(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
fun isAtLeastApi34(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE

package util

import android.content.Context
import android.content.res.Configuration

/**
 * True on a screen at least 600dp wide on its shorter side; with [landscapeOnly] only while it is
 * held in landscape.
 */
fun isLargeScreen(context: Context, landscapeOnly: Boolean): Boolean {
    val configuration = context.resources.configuration
    return configuration.smallestScreenWidthDp >= 600 &&
        (!landscapeOnly || configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
}

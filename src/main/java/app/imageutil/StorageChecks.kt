/*
 * Checks free space at a path against a fixed 100 MB threshold; the external-files check returns
 * false when that directory is unavailable.
 */
package app.imageutil

import android.content.Context
import android.os.StatFs

fun hasEnoughExternalStorage(context: Context)
= context.getExternalFilesDir(null)?.absolutePath?.let { hasEnoughSpace(it) } ?: false

fun hasEnoughSpace(fileAbsolutePath: String): Boolean {
    val statFs = StatFs(fileAbsolutePath)
    val availableSpace = statFs.blockSizeLong * statFs.availableBlocksLong
    val requiredSpace = 100 * 1024 * 1024 // 100MB in bytes
    return availableSpace > requiredSpace
}

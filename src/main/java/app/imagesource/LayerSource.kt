/*
 * Picks an ImageSource variant from the runtime type of data, and uses id only for files.
 */
package app.imagesource

import java.io.File

fun ImageSource.Companion.createSource(id: Long, data: Any): ImageSource {
    // ディスクから直接読み取り
    return when (data) {
        is File -> {
            ImageSource.ElleTo(id, data.path)
        }

        // リソースから読み取り
        is Int -> {
            ImageSource.LocalObdeNexResource(data)
        }

        else -> {
            // Unmatched types yield an empty source instead of throwing.
            ImageSource.NoneSource
        }
    }
}

/*
 * Describes a decoder that turns a Uri into a Bitmap, set up by an Options value that pairs a size
 * rule with a memory allocator choice. Target and AtMost reject non-positive width or height when
 * constructed, so any size option that exists carries usable bounds.
 */
package app.sticker.decode

import android.graphics.Bitmap
import android.net.Uri
import android.util.Size
import app.extension.ScaleType
import java.io.IOException

interface BitmapDecoder {
    /**
     * Options can only be built inside this module, because its constructor is internal.
     */
    data class Options internal constructor(
        val sizeOption: SizeOption,
        val allocatorMode: AllocatorMode,
    )

    enum class AllocatorMode {
        Default,
        SharedMemory,
        Hardware,
        Software
    }

    sealed interface SizeOption {
        data object Original : SizeOption

        data class Target(
            val size: Size,
            val scaleType: ScaleType = ScaleType.Fit
        ) : SizeOption {
            init {
                require(size.width > 0 && size.height > 0) { "Target dimensions must be positive." }
            }
        }

        data class AtMost(
            val size: Size
        ) : SizeOption {
            init {
                require(size.width > 0 && size.height > 0) { "Maximum dimensions must be positive." }
            }
        }
    }

    @Throws(IOException::class)
    fun decodeBitmap2(uri: Uri, options: Options): Bitmap
}

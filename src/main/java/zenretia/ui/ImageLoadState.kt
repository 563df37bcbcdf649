/*
 * Models the stages of loading a generated image: the bitmap with its art style on success, or a
 * possibly null message on failure.
 */
package zenretia.ui

import android.graphics.Bitmap
import imagegen.ArtStyle

sealed interface ImageLoadState {
    data object UnLoad : ImageLoadState

    data object Loading : ImageLoadState

    data class Loaded(val bitmap: Bitmap, val style: ArtStyle) : ImageLoadState

    data class Failed(val message: String?) : ImageLoadState

    data object ImageLoadFailed : ImageLoadState
}

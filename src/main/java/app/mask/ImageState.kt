package app.mask

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * bitmap is the image to show. It is null only for EmptyState and IdleState; every other state
 * requires one.
 */
sealed class ImageState(val bitmap: Bitmap?) {

    sealed class InitialState(initialImage: Bitmap?) : ImageState(initialImage) {

        object EmptyState : InitialState(null)

        object IdleState : InitialState(null)

        /** The shape screen: the image and its base matrix's values. */
        class PlaceholderState(
            initialImage: Bitmap,
            val values: FloatArray,
        ) : InitialState(initialImage)

        class MatrixState(
            initialImage: Bitmap,
            val baseMatrix: Matrix,
        ) : InitialState(initialImage)

        class TutorialState(
            initialImage: Bitmap,
            val baseMatrix: Matrix,
            val showTutorial: Boolean,
        ) : InitialState(initialImage)

        class ShowTutorialState(
            initialImage: Bitmap,
            val baseMatrix: Matrix,
            val showTutorial: Boolean,
        ) : InitialState(initialImage)

        class InitialOnlyState(
            initialImage: Bitmap,
        ) : InitialState(initialImage)
    }

    /**
     * The masked image becomes bitmap; the mask and the matrix travel with it.
     */
    class MaskedState(
        val maskedImage: Bitmap,
        val mask: Bitmap,
        private val baseMatrix: Matrix,
    ) : ImageState(maskedImage)
}

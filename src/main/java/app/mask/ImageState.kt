package app.mask

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * bitmap is the image to show. It is null only for EmptyState, IdleState and PlaceholderState;
 * every other state requires one.
 */
sealed class ImageState(val bitmap: Bitmap?) {

    sealed class InitialState(initialImage: Bitmap?) : ImageState(initialImage) {

        object EmptyState : InitialState(null)

        object IdleState : InitialState(null)

        class PlaceholderState protected constructor() : InitialState(null) {

            val values: FloatArray
                get() = throw NullPointerException()
        }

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

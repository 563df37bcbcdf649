/*
 * Groups a MatrixActions handler with skip, back and next callbacks; the next callback receives a
 * function that supplies a Bitmap.
 */
package app.trimming

import android.graphics.Bitmap
import android.view.View
import app.mask.ImageState

class BottomBarCallbacks(
    val bottomBarHandler: MatrixActions,
    val onSkipClick: () -> Unit,
    val onBack: (ImageState, View?) -> Unit,
    val onNextClick: (() -> Bitmap) -> Unit,
)

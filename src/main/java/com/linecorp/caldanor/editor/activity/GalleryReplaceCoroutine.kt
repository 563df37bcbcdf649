/*
 * Handles a gallery pick that replaces one photo. It checks the new image for semi-transparent
 * pixels and dispatches a warning snackbar event if it finds any, then swaps the original image
 * for the new one.
 */
package com.linecorp.caldanor.editor.activity

import com.linecorp.caldanor.gallery.PickGalleryMediaResult
import resources.StringIds

internal class GalleryReplaceCoroutine(
    private val activity: EditorActivity,
    private val result: PickGalleryMediaResult.ReplaceSinglePhoto,
) {
    suspend fun run() {
        val hasSemiTransparent = activity.editorViewModelOf.checkForSemiTransparentPixel(
            imageUri = result.selectedImageUri,
        )
        if (hasSemiTransparent) {
            activity.editorViewModelOf.dispatchSnackbarEvent(
                activity.getString(StringIds.semiTransparentPixelWarning),
            )
        }
        // The replacement runs whether or not the warning was shown.
        activity.editorProjectController.replaceSingleImage(
            imageToReplace = result.originalImageUri,
            newImage = result.selectedImageUri,
        )
    }
}
